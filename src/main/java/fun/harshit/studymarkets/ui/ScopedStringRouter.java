package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.MutableIntState;
import kotlin.jvm.functions.Function1;

/** Text callback writing into a captured state; {@code caseIndex} picks the lambda that runs. */
public final class ScopedStringRouter implements Function1 {
    public final int caseIndex;
    public final MutableIntState state;

    /**
     * caseIndex 0 edits the span text, and every other value edits the offset. Both go through the
     * same captured state.
     */
    public ScopedStringRouter(int caseIndex, MutableIntState state) {
        this.caseIndex = caseIndex;
        this.state = state;
    }

    @Override
    public final Object invoke(Object source) {
        switch (caseIndex) {
            case 0:
                return PlotUiKt.setSpanText(state, (String) source);
            default:
                return RuleBuilderKt.setOffset(state, (String) source);
        }
    }
}
