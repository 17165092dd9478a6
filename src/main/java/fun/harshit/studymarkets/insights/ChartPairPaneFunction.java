package fun.harshit.studymarkets.insights;

import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.State;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.input.pointer.PointerInputChange;
import androidx.compose.ui.input.pointer.PointerInputScope;
import kotlin.jvm.functions.Function2;

/**
 * Forwards a pointer event and its drag event to onLongPressDrag, along with the captured pointer scope,
 * width and states.
 */
public final class ChartPairPaneFunction implements Function2 {
    public final MutableFloatState widthPx;
    public final State onCrossNow;
    public final State winNow;
    public final float gutter;
    public final PointerInputScope scope;

    public ChartPairPaneFunction(PointerInputScope scope, float gutter, State winNow, MutableFloatState widthPx, State onCrossNow) {
        this.scope = scope;
        this.gutter = gutter;
        this.winNow = winNow;
        this.widthPx = widthPx;
        this.onCrossNow = onCrossNow;
    }

    @Override // Function2
    public final Object invoke(Object p1, Object p2) {
        PointerInputChange change = (PointerInputChange) p1;
        Offset dragAmount = (Offset) p2;
        // p1 must be the PointerInputChange and p2 the Offset. Swapping them fails the casts.
        return InsightsChartKt.onLongPressDrag(this.scope, this.gutter, this.winNow, this.widthPx, this.onCrossNow, change, dragAmount);
    }
}
