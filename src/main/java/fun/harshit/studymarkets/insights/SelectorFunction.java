package fun.harshit.studymarkets.insights;

import androidx.compose.runtime.MutableIntState;
import kotlin.jvm.functions.Function1;

/**
 * Forwards an Integer index to one of two callbacks that share the setIndex handle.
 */
public final class SelectorFunction implements Function1 {
    // Selects which callback invoke() forwards to.
    public final int variant;
    public final MutableIntState setIndex;

    public SelectorFunction(int i, MutableIntState scopeHandle) {
        this.variant = i;
        this.setIndex = scopeHandle;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                return InsightsTechnicalKt.storeIndex(this.setIndex, (Integer) obj);
            default:
                // Any variant but 0 lands here, and this callback takes the handle second.
                return InsightsScreenKt.selectIndex((Integer) obj, this.setIndex);
        }
    }
}
