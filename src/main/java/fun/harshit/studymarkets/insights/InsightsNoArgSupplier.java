package fun.harshit.studymarkets.insights;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;

/** No-argument callback over a captured state, forwarding to the lambda body selected by {@code kind}. */
public final class InsightsNoArgSupplier implements Function0 {
    public final int kind;
    public final MutableState state;

    /**
     * The first argument selects the body, and state is the captured state that every body acts
     * on.
     */
    public InsightsNoArgSupplier(int kind, MutableState state) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        // Kinds 0 to 12 each pick one body. Kind 13 and above, or a negative kind, runs
        // clearEventPick.
        switch (kind) {
            case 0:
                return InsightsEventsKt.toggleShowAll(state);
            case 1:
                return InsightsScreenKt.showPicker(state);
            case 2:
                return InsightsScreenKt.hidePicker(state);
            case 3:
                return InsightsScreenKt.flipToBack(state);
            case 4:
                return InsightsScreenKt.flipToFront(state);
            case 5:
                return InsightsTechnicalKt.toggleNotes(state);
            case 6:
                // Kinds 6 to 9 share one target class and differ only in which flag they toggle.
                return InsightsTechnicalKt.toggleEma20(state);
            case 7:
                return InsightsTechnicalKt.toggleEma50(state);
            case 8:
                return InsightsTechnicalKt.toggleEma200(state);
            case 9:
                return InsightsTechnicalKt.toggleBands(state);
            case 10:
                return InsightsBriefKt.toggleHistory(state);
            case 11:
                return InsightsBriefKt.toggleAnswerExpanded(state);
            case 12:
                return InsightsKitKt.toggleTraceExpanded(state);
            default:
                return InsightsScreenKt.clearEventPick(state);
        }
    }
}
