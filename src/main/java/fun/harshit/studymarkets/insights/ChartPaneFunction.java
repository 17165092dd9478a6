package fun.harshit.studymarkets.insights;

import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.State;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.input.pointer.PointerInputScope;
import kotlin.jvm.functions.Function1;

/**
 * Forwards a drag to one of two gesture handlers, with the same captured gutter width, window
 * state and pointer scope.
 */
public final class ChartPaneFunction implements Function1 {
    // Selects which gesture handler invoke() forwards to.
    public final int variant;
    public final PointerInputScope scope;
    public final float gutter;
    public final State winNow;
    public final MutableFloatState widthPx;
    public final State onCrossNow;

    /**
     * The selector is the second parameter. ChartPairFunction takes the same shape but passes that
     * int through instead.
     */
    public ChartPaneFunction(float gutter, int variant, MutableFloatState widthPx, State winNow, State onCrossNow, PointerInputScope scope) {
        this.variant = variant;
        this.scope = scope;
        this.gutter = gutter;
        this.winNow = winNow;
        this.widthPx = widthPx;
        this.onCrossNow = onCrossNow;
    }

    @Override // Function1
    public final Object invoke(Object p) {
        // Both cases cast p to Offset and pass identical arguments.
        switch (this.variant) {
            case 0: {
                Offset position = (Offset) p;
                return InsightsChartKt.onTap(this.scope, this.gutter, this.winNow, this.widthPx, this.onCrossNow, position);
            }
            default: {
                Offset position = (Offset) p;
                return InsightsChartKt.onLongPress(this.scope, this.gutter, this.winNow, this.widthPx, this.onCrossNow, position);
            }
        }
    }
}
