/*
 * Single-argument draw callback that captures eleven values at construction. On invoke it hands
 * them, followed by the DrawScope argument, to DsExtraPaperKt.drawPaperChart and returns that
 * call's result.
 */
package fun.harshit.studymarkets.ui;

import androidx.compose.ui.graphics.drawscope.DrawScope;
import androidx.compose.ui.text.TextMeasurer;
import androidx.compose.ui.text.TextStyle;
import kotlin.jvm.functions.Function1;

import java.util.List;

public final class DsPaperCallback implements Function1 {
    public final TextStyle style;
    public final List values;
    public final int firstIndex;
    public final int lastIndex;
    public final float weight;
    public final int count;
    public final TextMeasurer measurer;
    /**
     * This is a boxed Integer, so a null highlight is stored and passed through unchanged.
     */
    public final Integer highlight;
    public final List markers;
    public final List labels;
    public final String title;

    /**
     * The parameter order here, not the field order, is the order used in the drawPaperChart call.
     * For example, style is declared first among the fields but is passed seventh.
     */
    public DsPaperCallback(List values, int firstIndex, int lastIndex, float weight, int count, TextMeasurer measurer, TextStyle style, Integer highlight, List markers, List labels, String title) {
        this.style = style;
        this.values = values;
        this.firstIndex = firstIndex;
        this.lastIndex = lastIndex;
        this.weight = weight;
        this.count = count;
        this.measurer = measurer;
        this.highlight = highlight;
        this.markers = markers;
        this.labels = labels;
        this.title = title;
    }

    @Override
    public final Object invoke(Object arg) {
        // The argument must be a DrawScope; anything else throws ClassCastException before
        // drawing.
        DrawScope drawScope = (DrawScope) arg;
        return DsExtraPaperKt.drawPaperChart(this.values, this.firstIndex, this.lastIndex, this.weight, this.count, this.measurer, this.style, this.highlight, this.markers, this.labels, this.title, drawScope);
    }
}
