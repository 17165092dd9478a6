/*
 * Holds a fixed snapshot of everything the price pane needs. When invoked with a DrawScope, it
 * hands that scope and all captured values to InsightsChartKt.drawPrice and returns that result.
 * The fields are final, so one instance always redraws the same data, window, markers and
 * crosshair.
 */
package fun.harshit.studymarkets.insights;

import androidx.compose.ui.graphics.drawscope.DrawScope;
import androidx.compose.ui.text.TextMeasurer;
import androidx.compose.ui.text.TextStyle;
import kotlin.jvm.functions.Function1;

import java.util.List;

public final class ChartDrawFunction implements Function1 {
    /**
     * Boxed Integer, so it can hold null. It reaches drawPrice unchecked.
     */
    public final Integer crossIndex;
    /**
     * Raw List: nothing here checks its element type before drawPrice reads it.
     */
    public final List markers;
    public final float gutterPx;
    public final long ink;
    public final ChartData data;
    public final ChartLayers layers;
    public final Win win;
    public final TextMeasurer textMeasurer;
    public final TextStyle tickStyle;

    /**
     * Parameters are stored by position, not by name: textMeasurer goes to textMeasurer and tickStyle
     * to tickStyle.
     */
    public ChartDrawFunction(TextMeasurer textMeasurer, TextStyle tickStyle, long ink, ChartData data, Win win, List markers, ChartLayers layers, Integer crossIndex, float gutterPx) {
        this.textMeasurer = textMeasurer;
        this.tickStyle = tickStyle;
        this.ink = ink;
        this.data = data;
        this.win = win;
        this.markers = markers;
        this.layers = layers;
        this.crossIndex = crossIndex;
        this.gutterPx = gutterPx;
    }

    @Override // Function1
    public final Object invoke(Object p) {
        // p must be a DrawScope, or the cast throws.
        return InsightsChartKt.drawPrice(this.textMeasurer, this.tickStyle, this.ink, this.data, this.win, this.markers, this.layers, this.crossIndex, this.gutterPx, (DrawScope) p);
    }
}
