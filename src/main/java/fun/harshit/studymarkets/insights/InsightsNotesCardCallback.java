package fun.harshit.studymarkets.insights;

import androidx.compose.runtime.MutableState;
import androidx.compose.ui.semantics.SemanticsPropertyReceiver;
import kotlin.jvm.functions.Function1;

/** One-argument callback over a captured value and flag, forwarding to the lambda body selected by {@code kind}. */
public final class InsightsNotesCardCallback implements Function1 {
    public final int kind;
    public final Object value;
    public final boolean flag;

    /**
     * This constructor is always kind 1. value holds a MutableState, and describeNotes takes the flag
     * before it.
     */
    public InsightsNotesCardCallback(boolean hasEvidence, MutableState open) {
        this.kind = 1;
        this.flag = hasEvidence;
        this.value = open;
    }

    /**
     * This constructor is always kind 0. value holds a String id and is passed before the
     * flag.
     */
    public InsightsNotesCardCallback(String id, boolean selected) {
        this.kind = 0;
        this.value = id;
        this.flag = selected;
    }

    @Override
    public final Object invoke(Object p) {
        // The cast happens before the switch, so every kind requires a SemanticsPropertyReceiver argument.
        SemanticsPropertyReceiver scope = (SemanticsPropertyReceiver) p;
        switch (kind) {
            case 0:
                return InsightsEventsKt.applyRowSemantics(
                    (String) this.value, this.flag, scope);
            default:
                return InsightsTechnicalKt.describeNotes(
                    this.flag, (MutableState) this.value, scope);
        }
    }
}
