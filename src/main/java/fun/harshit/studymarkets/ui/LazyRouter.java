package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.MutableIntState;
import kotlin.jvm.functions.Function0;

/** No-argument callback that passes a fixed index and state to the lambda picked by {@code caseIndex}. */
public final class LazyRouter implements Function0 {
    public final int caseIndex;
    public final int index;
    public final MutableIntState scope;

    /**
     * The constructor takes index first and caseIndex last. index and scope are fixed once built,
     * so every invocation passes the same pair.
     */
    public LazyRouter(int index, MutableIntState scope, int caseIndex) {
        this.caseIndex = caseIndex;
        this.index = index;
        this.scope = scope;
    }

    @Override
    public final Object invoke() {
        switch (caseIndex) {
            case 0:
                return PlotVizShapesKt.selectSlice(index, scope);
            // Any caseIndex other than 0 runs selectOutput.
            default:
                return RuleBuilderKt.selectOutput(index, scope);
        }
    }
}
