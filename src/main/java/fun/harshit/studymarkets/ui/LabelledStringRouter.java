/*
 * Turns an incoming String into a call on one of three setters. The owner state and label are
 * fixed at construction, and each call forwards them together with the new text.
 */
package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function1;

/** Text callback carrying a captured state and label; {@code caseIndex} picks the lambda that runs. */
public final class LabelledStringRouter implements Function1 {
    public final int caseIndex;
    public final String label;
    public final MutableState owner;

    public LabelledStringRouter(MutableState owner, int caseIndex, String label) {
        this.caseIndex = caseIndex;
        this.label = label;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object source) {
        // The cast runs before the switch, so a non-String argument throws ClassCastException
        // whichever case is set.
        String value = (String) source;
        switch (caseIndex) {
            case 0:
                return BacktestUiKt.setParam(owner, label, value);
            case 1:
                return PlotUiKt.setOption(owner, label, value);
            default:
                return RuleBuilderKt.setParam(owner, label, value);
        }
    }
}
