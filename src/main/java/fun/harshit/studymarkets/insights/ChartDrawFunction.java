package fun.harshit.studymarkets.insights;

import androidx.compose.ui.graphics.drawscope.DrawScope;
import androidx.compose.ui.text.TextMeasurer;
import androidx.compose.ui.text.TextStyle;
import kotlin.jvm.functions.Function1;

import java.util.List;

/**
 * Holds drawPrice's inputs until a DrawScope is supplied.
 */
public final class ChartDrawFunction implements Function1 {
    public final Integer $highlightIndex;
    public final List $markers;
    public final float $scale;
    public final long $sma20;
    public final ChartData $whole;
    public final ChartLayers $zoom;
    public final Win $projection;
    public final TextMeasurer $geometry;
    public final TextStyle $paint;

    /**
     * Parameters are stored by position, not by name: timeScale goes to $geometry and priceScale
     * to $paint.
     */
    public ChartDrawFunction(TextMeasurer timeScale, TextStyle priceScale, long j, ChartData chartData, Win win, List list, ChartLayers chartLayers, Integer num, float f) {
        this.$geometry = timeScale;
        this.$paint = priceScale;
        this.$sma20 = j;
        this.$whole = chartData;
        this.$projection = win;
        this.$markers = list;
        this.$zoom = chartLayers;
        this.$highlightIndex = num;
        this.$scale = f;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        // obj must be a DrawScope, or the cast throws.
        return InsightsChartKt.drawPrice(this.$geometry, this.$paint, this.$sma20, this.$whole, this.$projection, this.$markers, this.$zoom, this.$highlightIndex, this.$scale, (DrawScope) obj);
    }
}
