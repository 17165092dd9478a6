/*
 * Zero-argument callback that passes two captured indices and a MutableState to selectItem for
 * kind 0, or to deselectItem for any other kind.
 */
package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;

public final class RuleCallable implements Function0 {
    public final int kind;
    public final int outerIndex;
    public final int innerIndex;
    public final MutableState state;

    /**
     * Both indices are stored and forwarded unchecked, so their valid range is whatever the
     * RuleBuilderKt handlers accept.
     */
    public RuleCallable(int outerIndex, int innerIndex, MutableState state, int kind) {
        this.kind = kind;
        this.outerIndex = outerIndex;
        this.innerIndex = innerIndex;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return RuleBuilderKt.selectItem(outerIndex, innerIndex, state);
            default:
                return RuleBuilderKt.deselectItem(outerIndex, innerIndex, state);
        }
    }
}
