package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.MutableIntState;
import kotlin.jvm.functions.Function0;

/** No-argument callback that passes a fixed index and state to the lambda picked by {@code caseIndex}. */
public final class LazyRouter implements Function0 {
    public final int caseIndex;
    public final int index;
    public final MutableIntState selected;

    /**
     * The constructor takes index first and caseIndex last. index and selected are fixed once built,
     * so every invocation passes the same pair.
     */
    public LazyRouter(int index, MutableIntState selected, int caseIndex) {
        this.caseIndex = caseIndex;
        this.index = index;
        this.selected = selected;
    }

    @Override
    public final Object invoke() {
        switch (caseIndex) {
            case 0:
                return PlotVizShapesKt.selectSlice(index, selected);
            // Any caseIndex other than 0 runs selectOutput.
            default:
                return RuleBuilderKt.selectOutput(index, selected);
        }
    }
}
