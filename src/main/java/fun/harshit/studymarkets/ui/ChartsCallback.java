package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.MutableState;
import androidx.compose.ui.graphics.drawscope.DrawScope;
import androidx.compose.ui.semantics.SemanticsPropertyReceiver;
import kotlin.jvm.functions.Function1;
import fun.harshit.studymarkets.data.PaperPlot;

import java.util.List;

/**
 * The runtime type of target depends on kind: MutableState for 0, List for 1, PaperPlot otherwise. index is
 * forwarded in all three branches.
 */
public final class ChartsCallback implements Function1 {
    public final int index;
    public final Object target;
    // Selects which callback body runs.
    public final int kind;

    public ChartsCallback(Object target, int index, int kind) {
        this.kind = kind;
        this.target = target;
        this.index = index;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (this.kind) {
            case 0: {
                // Here the argument must be a String; the other branches expect a DrawScope or a SemanticsPropertyReceiver.
                return MarketsKt.onIndicatorParamInput((MutableState) this.target, this.index, (String) arg);
            }
            case 1: {
                DrawScope drawScope = (DrawScope) arg;
                return ChartsKt.drawChartSeries((List) this.target, this.index, drawScope);
            }
            default: {
                SemanticsPropertyReceiver receiver = (SemanticsPropertyReceiver) arg;
                return DsExtraPaperKt.configurePaperPlot((PaperPlot) this.target, this.index, receiver);
            }
        }
    }
}
