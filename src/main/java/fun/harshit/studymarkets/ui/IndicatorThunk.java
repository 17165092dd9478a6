package fun.harshit.studymarkets.ui;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.util.List;

/**
 * kind serves only as the selector: 0 clears and any other value resets. Neither handler
 * receives it.
 */
public final class IndicatorThunk implements Function0 {
    public final int kind;
    public final Function1 onApply;
    public final List list;

    public IndicatorThunk(Function1 onApply, List list, int kind) {
        this.kind = kind;
        this.onApply = onApply;
        this.list = list;
    }

    @Override
    public final Object invoke() {
        Function1 onApply = this.onApply;
        switch (kind) {
            case 0:
                return MarketsKt.onClearIndicators(onApply, list);
            default:
                return MarketsKt.onResetIndicators(onApply, list);
        }
    }
}
