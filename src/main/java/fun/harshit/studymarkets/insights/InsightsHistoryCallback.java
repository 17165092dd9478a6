package fun.harshit.studymarkets.insights;

import androidx.compose.runtime.MutableState;
import androidx.compose.ui.semantics.SemanticsPropertyReceiver;
import kotlin.jvm.functions.Function1;

import java.util.List;

import kotlinx.serialization.json.JsonElement;

/** One-argument callback over two captured values, forwarding to the lambda body selected by {@code kind}. */
public final class InsightsHistoryCallback implements Function1 {
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * first and second hold different types for each kind, and nothing checks them here, so a mismatch
     * only shows up as ClassCastException in invoke.
     */
    public InsightsHistoryCallback(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object p) {
        switch (kind) {
            case 0:
                return InsightsEventsKt.describeRow(
                    (HistoryRow) first, (String) second, (SemanticsPropertyReceiver) p);
            case 1:
                return InsightsScreenKt.selectSymbolAndHidePicker(
                    (MutableState) first, (MutableState) second, (String) p);
            case 2:
                // Kind 2 is the only kind whose argument is an Integer. It is unboxed, so a null
                // argument throws.
                return InsightsTechnicalKt.selectInterval(
                    (Function1) first, (List) second, ((Integer) p).intValue());
            case 3:
                return InsightsRepos.parseEvents((InsightsRepos) first, (String) second, (JsonElement) p);
            default:
                return InsightsTechnicalKt.describeSymbolHeader(
                    (Asset) first, (String) second, (SemanticsPropertyReceiver) p);
        }
    }
}
