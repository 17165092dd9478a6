/*
 * Single-argument draw callback. It captures two PaperSeries, a double, text measuring and style
 * objects, a count, a start/end time pair, a marker list and a nullable highlight. On invoke it
 * casts the argument to DrawScope and forwards all ten captured values plus the scope to
 * DsExtraPaperKt.drawPaperSeries, returning its result.
 */
package fun.harshit.studymarkets.ui;

import androidx.compose.ui.graphics.drawscope.DrawScope;
import androidx.compose.ui.text.TextMeasurer;
import androidx.compose.ui.text.TextStyle;
import kotlin.jvm.functions.Function1;
import fun.harshit.studymarkets.data.PaperSeries;

import java.util.List;

public final class DsExtraPaperSeriesCallback implements Function1 {
    /**
     * Holds the first PaperSeries constructor argument; otherSeries holds the second.
     */
    public final PaperSeries series;
    public final PaperSeries otherSeries;
    public final TextStyle style;
    public final TextMeasurer measurer;
    /**
     * This is a boxed Integer, so null can be stored and is forwarded as is, without unboxing.
     */
    public final Integer highlight;
    public final int count;
    public final long startTime;
    public final long endTime;
    public final List markers;
    public final double value;

    /**
     * The constructor order differs from the field declaration order but matches the forwarding
     * order in invoke: series, value, otherSeries, measurer, style, count, startTime, endTime,
     * markers, highlight.
     */
    public DsExtraPaperSeriesCallback(PaperSeries series, double value, PaperSeries otherSeries, TextMeasurer measurer, TextStyle style, int count, long startTime, long endTime, List markers, Integer highlight) {
        this.series = series;
        this.value = value;
        this.otherSeries = otherSeries;
        this.measurer = measurer;
        this.style = style;
        this.count = count;
        this.startTime = startTime;
        this.endTime = endTime;
        this.markers = markers;
        this.highlight = highlight;
    }

    @Override
    public final Object invoke(Object arg) {
        // Throws ClassCastException if the argument is not a DrawScope.
        DrawScope drawScope = (DrawScope) arg;
        return DsExtraPaperKt.drawPaperSeries(this.series, this.value, this.otherSeries, this.measurer, this.style, this.count, this.startTime, this.endTime, this.markers, this.highlight, drawScope);
    }
}
