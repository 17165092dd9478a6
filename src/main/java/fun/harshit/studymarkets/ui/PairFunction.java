package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.input.pointer.PointerInputChange;
import kotlin.jvm.functions.Function2;

/**
 * Kind 1 expects a PointerInputChange and an Offset. The other kinds expect two Strings.
 */
public final class PairFunction implements Function2 {
    public final int kind;
    public final MutableState state;

    public PairFunction(int kind, MutableState state) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (this.kind) {
            case 0:
                return MarketBoardsKt.updateItem(this.state, (String) first, (String) second);
            case 1:
                return StrategyBuilderKt.onDragMove(this.state, (PointerInputChange) first, (Offset) second);
            default:
                // This cast requires the stored state to also be a MutableIntState. If it is not, invoke()
                // throws ClassCastException.
                return MarketBoardsKt.selectGroup((MutableIntState) this.state, (String) first, (String) second);
        }
    }
}
