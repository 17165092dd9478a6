package fun.harshit.studymarkets.insights;

import androidx.compose.runtime.MutableState;
import androidx.compose.ui.semantics.SemanticsPropertyReceiver;
import kotlin.jvm.functions.Function1;

import java.util.List;

import kotlinx.serialization.json.JsonElement;

/** One-argument callback over two captured values, forwarding to the lambda body selected by {@code kind}. */
public final class InsightsHistoryCallback implements Function1 {
    public final int kind;
    public final Object row;
    public final Object text;

    /**
     * row and text hold different types for each kind, and nothing checks them here, so a mismatch
     * only shows up as ClassCastException in invoke.
     */
    public InsightsHistoryCallback(int kind, Object index, Object maxWidth) {
        this.kind = kind;
        this.row = index;
        this.text = maxWidth;
    }

    @Override
    public final Object invoke(Object p) {
        switch (kind) {
            case 0:
                return InsightsEventsKt.describeRow(
                    (HistoryRow) row, (String) text, (SemanticsPropertyReceiver) p);
            case 1:
                return InsightsScreenKt.selectSymbolAndHidePicker(
                    (MutableState) row, (MutableState) text, (String) p);
            case 2:
                // Kind 2 is the only kind whose argument is an Integer. It is unboxed, so a null
                // argument throws.
                return InsightsTechnicalKt.selectInterval(
                    (Function1) row, (List) text, ((Integer) p).intValue());
            case 3:
                return InsightsRepos.parseEvents((InsightsRepos) row, (String) text, (JsonElement) p);
            default:
                return InsightsTechnicalKt.logSymbolHeader(
                    (Asset) row, (String) text, (SemanticsPropertyReceiver) p);
        }
    }
}
