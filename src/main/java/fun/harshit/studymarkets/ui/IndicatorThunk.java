package fun.harshit.studymarkets.ui;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.util.List;

/**
 * indicatorIndex serves only as the selector: 0 clears and any other value resets. Neither handler
 * receives it.
 */
public final class IndicatorThunk implements Function0 {
    public final int indicatorIndex;
    public final Function1 indicators;
    public final List list;

    public IndicatorThunk(Function1 indicators, List list, int indicatorIndex) {
        this.indicatorIndex = indicatorIndex;
        this.indicators = indicators;
        this.list = list;
    }

    @Override
    public final Object invoke() {
        int indicatorIndex = this.indicatorIndex;
        List list = this.list;
        Function1 indicators = this.indicators;
        switch (indicatorIndex) {
            case 0:
                return MarketsKt.onClearIndicators(indicators, list);
            default:
                return MarketsKt.onResetIndicators(indicators, list);
        }
    }
}
