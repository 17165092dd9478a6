package fun.harshit.studymarkets.insights;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;

/** No-argument callback over a captured state, forwarding to the lambda body selected by {@code kind}. */
public final class InsightsNoArgSupplier implements Function0 {
    public final int kind;
    public final MutableState value;

    /**
     * The first argument selects the body, and ruleId is the captured state that every body acts
     * on.
     */
    public InsightsNoArgSupplier(int value, MutableState ruleId) {
        this.kind = value;
        this.value = ruleId;
    }

    @Override
    public final Object invoke() {
        // Kinds 0 to 12 each pick one body. Kind 13 and above, or a negative kind, runs
        // clearSymbol.
        switch (kind) {
            case 0:
                return InsightsEventsKt.toggleShowAll(value);
            case 1:
                return InsightsScreenKt.showPicker(value);
            case 2:
                return InsightsScreenKt.hidePicker(value);
            case 3:
                return InsightsScreenKt.onClick(value);
            case 4:
                return InsightsScreenKt.backOnClick(value);
            case 5:
                return InsightsTechnicalKt.toggleNotes(value);
            case 6:
                // Kinds 6 to 9 share one target class and differ only in which flag they toggle.
                return InsightsTechnicalKt.toggleEma20(value);
            case 7:
                return InsightsTechnicalKt.toggleEma50(value);
            case 8:
                return InsightsTechnicalKt.toggleEma200(value);
            case 9:
                return InsightsTechnicalKt.toggleBands(value);
            case 10:
                return InsightsBriefKt.toggleHistory(value);
            case 11:
                return InsightsBriefKt.toggleAnswerExpanded(value);
            case 12:
                return InsightsKitKt.toggleTraceExpanded(value);
            default:
                return InsightsScreenKt.clearSymbol(value);
        }
    }
}
