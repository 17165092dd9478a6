/*
 * Single-argument draw callback. It captures the layout box, a text measurer, the y-axis, the
 * panel, a min/max value pair, a formatter, stack data, a hover State and an optional selected
 * index. On invoke it passes all of them, plus the DrawScope, to PlotVizAxesKt.drawStackedPanel.
 */
package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.State;
import androidx.compose.ui.graphics.drawscope.DrawScope;
import androidx.compose.ui.text.TextMeasurer;
import kotlin.jvm.functions.Function1;
import fun.harshit.studymarkets.data.PPanel;

public final class PlotVizCallback implements Function1 {
    public final VizBox box;
    public final TextMeasurer measurer;
    public final VizYAxis yAxis;
    public final PPanel panel;
    /**
     * minValue and maxValue are forwarded as two separate doubles in this order. Swapping them in
     * the constructor call would swap them in drawStackedPanel.
     */
    public final double minValue;
    public final double maxValue;
    public final Function1 formatter;
    public final VizStack stack;
    /**
     * The State reference, not a snapshot of its value, is passed on, so every draw receives the
     * same State instance.
     */
    public final State hoverState;
    public final Integer selectedIndex;

    public PlotVizCallback(VizBox box, TextMeasurer measurer, VizYAxis yAxis, PPanel panel, double minValue, double maxValue, Function1 formatter, VizStack stack, State hoverState, Integer selectedIndex) {
        this.box = box;
        this.measurer = measurer;
        this.yAxis = yAxis;
        this.panel = panel;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.formatter = formatter;
        this.stack = stack;
        this.hoverState = hoverState;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public final Object invoke(Object arg) {
        // A non-DrawScope argument throws ClassCastException before anything is drawn.
        DrawScope drawScope = (DrawScope) arg;
        return PlotVizAxesKt.drawStackedPanel(this.box, this.measurer, this.yAxis, this.panel, this.minValue, this.maxValue, this.formatter, this.stack, this.hoverState, this.selectedIndex, drawScope);
    }
}
