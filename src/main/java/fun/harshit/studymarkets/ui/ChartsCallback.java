package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.MutableState;
import androidx.compose.ui.graphics.drawscope.DrawScope;
import androidx.compose.ui.semantics.SemanticsPropertyReceiver;
import kotlin.jvm.functions.Function1;
import fun.harshit.studymarkets.data.PaperPlot;

import java.util.List;

/**
 * The runtime type of str depends on type: MutableState for 0, List for 1, PaperPlot otherwise. index is
 * forwarded in all three branches.
 */
public final class ChartsCallback implements Function1 {
    public final int index;
    public final Object str;
    // Selects which callback body runs.
    public final int type;

    public ChartsCallback(Object str, int index, int type) {
        this.type = type;
        this.str = str;
        this.index = index;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (this.type) {
            case 0: {
                // Here the argument must be a String; the other branches expect a DrawScope or a SemanticsPropertyReceiver.
                return MarketsKt.onIndicatorParamInput((MutableState) this.str, this.index, (String) arg);
            }
            case 1: {
                DrawScope drawScope = (DrawScope) arg;
                return ChartsKt.drawChartSeries((List) this.str, this.index, drawScope);
            }
            default: {
                SemanticsPropertyReceiver colorSpec = (SemanticsPropertyReceiver) arg;
                return DsExtraPaperKt.configurePaperPlot((PaperPlot) this.str, this.index, colorSpec);
            }
        }
    }
}
