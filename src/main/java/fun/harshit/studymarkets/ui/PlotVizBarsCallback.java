/*
 * Single-argument draw callback. It captures the layout box, a text measurer, the y-axis, the
 * panel, bar data, a base value, a formatter, a hover State and an optional selected index. On
 * invoke it forwards all of them, with the DrawScope, to PlotVizAxesKt.drawBarsPanel.
 */
package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.State;
import androidx.compose.ui.graphics.drawscope.DrawScope;
import androidx.compose.ui.text.TextMeasurer;
import kotlin.jvm.functions.Function1;
import fun.harshit.studymarkets.data.PPanel;

public final class PlotVizBarsCallback implements Function1 {
    public final VizBox box;
    public final TextMeasurer measurer;
    public final VizYAxis yAxis;
    public final PPanel panel;
    public final VizBars bars;
    public final double baseValue;
    public final Function1 formatter;
    /**
     * This holds the State object itself rather than its value, so the draw call receives the same
     * State instance and can read its current value.
     */
    public final State hoverState;
    /**
     * This is a boxed Integer, so null is allowed and is forwarded without unboxing.
     */
    public final Integer selectedIndex;

    public PlotVizBarsCallback(VizBox box, TextMeasurer measurer, VizYAxis yAxis, PPanel panel, VizBars bars, double baseValue, Function1 formatter, State hoverState, Integer selectedIndex) {
        this.box = box;
        this.measurer = measurer;
        this.yAxis = yAxis;
        this.panel = panel;
        this.bars = bars;
        this.baseValue = baseValue;
        this.formatter = formatter;
        this.hoverState = hoverState;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public final Object invoke(Object arg) {
        // A non-DrawScope argument throws ClassCastException.
        DrawScope drawScope = (DrawScope) arg;
        return PlotVizAxesKt.drawBarsPanel(this.box, this.measurer, this.yAxis, this.panel, this.bars, this.baseValue, this.formatter, this.hoverState, this.selectedIndex, drawScope);
    }
}
