package fun.harshit.studymarkets.ui;

import L.g0_2;
import L.j0;
import W1.a_2;

import java.util.List;

/**
 * Move and remove share the same index, list and captured states. Variant 0 moves and any other
 * value removes.
 */
public final class MarketsIndicatorThunk implements a_2 {
    // Selects which callback body runs.
    public final int variant;
    public final int index;
    public final List indicators;
    public final g0_2 state;
    public final j0 status;
    public final j0 value;

    /**
     * The list is kept by reference, not copied, so index is applied to its contents as they are
     * when invoke runs.
     */
    public MarketsIndicatorThunk(int indexValue, List indicators, g0_2 state, j0 status, j0 value, int variant) {
        this.variant = variant;
        this.index = indexValue;
        this.indicators = indicators;
        this.state = state;
        this.status = status;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        int variant = this.variant;
        int index = this.index;
        List list = this.indicators;
        g0_2 state = this.state;
        j0 status = this.status;
        j0 value = this.value;
        switch (variant) {
            case 0:
                return MarketsKt$IndicatorManager$2$1.onMoveIndicator(index, list, state, status, value);
            default:
                return MarketsKt$IndicatorManager$2$1$1$13$2.onRemoveIndicator(index, list, state, status, value);
        }
    }
}
