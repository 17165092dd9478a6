package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;

import java.util.List;

/**
 * Move and remove share the same index, list and captured states. Variant 0 moves and any other
 * value removes.
 */
public final class MarketsIndicatorThunk implements Function0 {
    // Selects which callback body runs.
    public final int variant;
    public final int index;
    public final List indicators;
    public final MutableIntState state;
    public final MutableState status;
    public final MutableState value;

    /**
     * The list is kept by reference, not copied, so index is applied to its contents as they are
     * when invoke runs.
     */
    public MarketsIndicatorThunk(int indexValue, List indicators, MutableIntState state, MutableState status, MutableState value, int variant) {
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
        MutableIntState state = this.state;
        MutableState status = this.status;
        MutableState value = this.value;
        switch (variant) {
            case 0:
                return MarketsKt.onMoveIndicator(index, list, state, status, value);
            default:
                return MarketsKt.onRemoveIndicator(index, list, state, status, value);
        }
    }
}
