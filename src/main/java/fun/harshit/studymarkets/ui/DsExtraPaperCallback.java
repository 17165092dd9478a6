/*
 * Single-argument draw callback that captures seven values at construction. When invoked with a
 * DrawScope, it forwards all of them, together with that scope, to DsExtraPaperKt.drawPaperOverlay
 * and returns that result unchanged.
 */
package fun.harshit.studymarkets.ui;

import androidx.compose.ui.graphics.drawscope.DrawScope;
import androidx.compose.ui.text.TextMeasurer;
import androidx.compose.ui.text.TextStyle;
import kotlin.jvm.functions.Function1;

import java.util.List;

public final class DsExtraPaperCallback implements Function1 {
    public final float scale;
    public final int firstIndex;
    public final int lastIndex;
    public final List values;
    public final TextMeasurer measurer;
    public final TextStyle style;
    public final List labels;

    /**
     * The parameter order here is the same order in which invoke passes the values on, so the
     * arguments are forwarded by position. Every field is final, so each invoke replays the same
     * captured arguments.
     */
    public DsExtraPaperCallback(float scale, int firstIndex, int lastIndex, List values, TextMeasurer measurer, TextStyle style, List labels) {
        this.scale = scale;
        this.firstIndex = firstIndex;
        this.lastIndex = lastIndex;
        this.values = values;
        this.measurer = measurer;
        this.style = style;
        this.labels = labels;
    }

    @Override
    public final Object invoke(Object arg) {
        // Throws ClassCastException if the argument is not a DrawScope.
        DrawScope drawScope = (DrawScope) arg;
        return DsExtraPaperKt.drawPaperOverlay(this.scale, this.firstIndex, this.lastIndex, this.values, this.measurer, this.style, this.labels, drawScope);
    }
}
