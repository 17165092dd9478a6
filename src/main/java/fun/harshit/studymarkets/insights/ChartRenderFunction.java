/*
 * Draws one indicator pane, MACD or RSI. The variant is fixed at construction, and invoke passes
 * the DrawScope together with the captured measurer, style, ink, data, window, crosshair index and
 * gutter to drawMacd or drawRsi. All fields are final, so an instance always draws the same pane
 * from the same snapshot.
 */
package fun.harshit.studymarkets.insights;

import androidx.compose.ui.graphics.drawscope.DrawScope;
import androidx.compose.ui.text.TextMeasurer;
import androidx.compose.ui.text.TextStyle;
import kotlin.jvm.functions.Function1;

public final class ChartRenderFunction implements Function1 {
    public final TextMeasurer textMeasurer;
    public final TextStyle tickStyle;
    public final float gutterPx;
    /**
     * Boxed Integer, so it can hold null. It is passed unchanged to whichever draw routine runs.
     */
    public final Integer crossIndex;
    public final long ink;
    public final ChartData data;
    public final Win win;
    // 0 draws the MACD pane, anything else the RSI pane.
    public final int variant;

    /**
     * Unlike the price pane, this takes no markers or layers, so neither indicator drawn here
     * receives them.
     */
    public ChartRenderFunction(TextMeasurer textMeasurer, TextStyle tickStyle, long ink, ChartData data, Win win, Integer crossIndex, float gutterPx, int variant) {
        this.variant = variant;
        this.textMeasurer = textMeasurer;
        this.tickStyle = tickStyle;
        this.ink = ink;
        this.data = data;
        this.win = win;
        this.crossIndex = crossIndex;
        this.gutterPx = gutterPx;
    }

    @Override // Function1
    public final Object invoke(Object p) {
        // Both branches pass identical arguments and only the draw routine differs. p must be a
        // DrawScope either way.
        if (variant == 0) {
            DrawScope drawScope = (DrawScope) p;
            return InsightsChartKt.drawMacd(this.textMeasurer, this.tickStyle, this.ink, this.data, this.win, this.crossIndex, this.gutterPx, drawScope);
        }
        DrawScope drawScope = (DrawScope) p;
        return InsightsChartKt.drawRsi(this.textMeasurer, this.tickStyle, this.ink, this.data, this.win, this.crossIndex, this.gutterPx, drawScope);
    }
}
