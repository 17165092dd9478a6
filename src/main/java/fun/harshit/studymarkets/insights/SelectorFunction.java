package fun.harshit.studymarkets.insights;

import functions.JsonParser;
import runtime.ScopeHandle;

/**
 * Forwards an Integer index to one of two callbacks that share the setIndex handle.
 */
public final class SelectorFunction implements JsonParser {
    // Selects which callback invoke() forwards to.
    public final int variant;
    public final ScopeHandle setIndex;

    public SelectorFunction(int i, ScopeHandle scopeHandle) {
        this.variant = i;
        this.setIndex = scopeHandle;
    }

    @Override // functions.JsonParser
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                return InsightsTechnicalKt$TechnicalPane$1$1$7.storeIndex(this.setIndex, (Integer) obj);
            default:
                // Any variant but 0 lands here, and this callback takes the handle second.
                return InsightsScreenKt.selectIndex((Integer) obj, this.setIndex);
        }
    }
}
