package fun.harshit.studymarkets.insights;

import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.State;
import androidx.compose.ui.input.pointer.PointerInputChange;
import androidx.compose.ui.input.pointer.PointerInputScope;
import kotlin.jvm.functions.Function2;

/**
 * Forwards a pointer event and a Float amount to applyPan, along with the captured gutter width
 * and window state.
 */
public final class ChartPairFunction implements Function2 {
    public final float gutter;
    public final State winNow;
    public final State onWinNow;
    public final MutableFloatState widthPx;
    public final PointerInputScope scope;
    public final int total;

    /**
     * The int here is not a selector. It reaches applyPan unchanged.
     */
    public ChartPairFunction(float gutter, int total, MutableFloatState widthPx, State winNow, State onWinNow, PointerInputScope scope) {
        this.scope = scope;
        this.gutter = gutter;
        this.total = total;
        this.widthPx = widthPx;
        this.winNow = winNow;
        this.onWinNow = onWinNow;
    }

    @Override // Function2
    public final Object invoke(Object p1, Object p2) {
        PointerInputChange change = (PointerInputChange) p1;
        // Unboxing throws on a null p2.
        float dragAmount = (Float) p2;
        return InsightsChartKt.applyPan(this.scope, this.gutter, this.total, this.widthPx, this.winNow, this.onWinNow, change, dragAmount);
    }
}
