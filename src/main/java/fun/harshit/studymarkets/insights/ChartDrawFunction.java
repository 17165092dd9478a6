package fun.harshit.studymarkets.insights;

import functions.JsonParser;
import geometry.DrawScope;
import scale.PriceScale;
import scale.TimeScale;

import java.util.List;

/**
 * Holds drawPrice's inputs until a DrawScope is supplied.
 */
public final class ChartDrawFunction implements JsonParser {
    public final Integer $highlightIndex;
    public final List $markers;
    public final float $scale;
    public final long $sma20;
    public final ChartData $whole;
    public final ChartLayers $zoom;
    public final Win $projection;
    public final TimeScale $geometry;
    public final PriceScale $paint;

    /**
     * Parameters are stored by position, not by name: timeScale goes to $geometry and priceScale
     * to $paint.
     */
    public ChartDrawFunction(TimeScale timeScale, PriceScale priceScale, long j, ChartData chartData, Win win, List list, ChartLayers chartLayers, Integer num, float f) {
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

    @Override // functions.JsonParser
    public final Object invoke(Object obj) {
        // obj must be a DrawScope, or the cast throws.
        return InsightsChartKt.drawPrice(this.$geometry, this.$paint, this.$sma20, this.$whole, this.$projection, this.$markers, this.$zoom, this.$highlightIndex, this.$scale, (DrawScope) obj);
    }
}
