package fun.harshit.studymarkets.insights;

import androidx.compose.runtime.MutableIntState;
import kotlin.jvm.functions.Function1;

/**
 * Forwards an Integer index to one of two callbacks that share the indexState handle.
 */
public final class SelectorFunction implements Function1 {
    // Selects which callback invoke() forwards to.
    public final int variant;
    public final MutableIntState indexState;

    public SelectorFunction(int variant, MutableIntState indexState) {
        this.variant = variant;
        this.indexState = indexState;
    }

    @Override // Function1
    public final Object invoke(Object p) {
        switch (this.variant) {
            case 0:
                return InsightsTechnicalKt.storeIndex(this.indexState, (Integer) p);
            default:
                // Any variant but 0 lands here, and this callback takes the handle second.
                return InsightsScreenKt.selectIndex((Integer) p, this.indexState);
        }
    }
}
