package fun.harshit.studymarkets.ui;

import W1.a_2;
import W1.c_2;

import java.util.List;

/**
 * indicatorIndex serves only as the selector: 0 clears and any other value resets. Neither handler
 * receives it.
 */
public final class IndicatorThunk implements a_2 {
    public final int indicatorIndex;
    public final c_2 indicators;
    public final List list;

    public IndicatorThunk(c_2 indicators, List list, int indicatorIndex) {
        this.indicatorIndex = indicatorIndex;
        this.indicators = indicators;
        this.list = list;
    }

    @Override
    public final Object invoke() {
        int indicatorIndex = this.indicatorIndex;
        List list = this.list;
        c_2 indicators = this.indicators;
        switch (indicatorIndex) {
            case 0:
                return MarketsKt$IndicatorManager$2$1.onClearIndicators(indicators, list);
            default:
                return MarketsKt$IndicatorManager$2$1$1$13$2.onResetIndicators(indicators, list);
        }
    }
}
