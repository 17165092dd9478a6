package fun.harshit.studymarkets.insights;

import androidx.compose.ui.graphics.drawscope.DrawScope;
import androidx.compose.ui.text.TextMeasurer;
import androidx.compose.ui.text.TextStyle;
import kotlin.jvm.functions.Function1;

/**
 * Holds the inputs shared by the MACD and RSI panes. One instance draws only one of them.
 */
public final class ChartRenderFunction implements Function1 {
    public final TextMeasurer $chartWidth;
    public final TextStyle $content;
    public final float $scale;
    public final Integer $selectedIndex;
    public final long $sma20;
    public final ChartData $whole;
    public final Win $zoom;
    // 0 draws the MACD pane, anything else the RSI pane.
    public final int switching_field;

    /**
     * The last int is the pane selector, fixed at construction.
     */
    public ChartRenderFunction(TextMeasurer timeScale, TextStyle priceScale, long j, ChartData chartData, Win win, Integer num, float f, int i) {
        this.switching_field = i;
        this.$chartWidth = timeScale;
        this.$content = priceScale;
        this.$sma20 = j;
        this.$whole = chartData;
        this.$zoom = win;
        this.$selectedIndex = num;
        this.$scale = f;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        int i = this.switching_field;
        // Both branches pass identical arguments and only the draw routine differs. obj must be a
        // DrawScope either way.
        if (i == 0) {
            DrawScope drawScope = (DrawScope) obj;
            Win win = this.$zoom;
            return InsightsChartKt.drawMacd(this.$chartWidth, this.$content, this.$sma20, this.$whole, win, this.$selectedIndex, this.$scale, drawScope);
        }
        DrawScope drawScope2 = (DrawScope) obj;
        Win win2 = this.$zoom;
        return InsightsChartKt.drawRsi(this.$chartWidth, this.$content, this.$sma20, this.$whole, win2, this.$selectedIndex, this.$scale, drawScope2);
    }
}
