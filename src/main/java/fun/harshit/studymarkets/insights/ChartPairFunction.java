package fun.harshit.studymarkets.insights;

import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.State;
import androidx.compose.ui.input.pointer.PointerInputChange;
import androidx.compose.ui.input.pointer.PointerInputScope;
import kotlin.jvm.functions.Function2;

/**
 * Forwards a pointer event and a Float amount to applyPan, along with the captured canvas width
 * and zoom state.
 */
public final class ChartPairFunction implements Function2 {
    public final float $canvasWidthPx;
    public final State $logicalSpanPx;
    public final State $startOffsetPx;
    public final MutableFloatState $zoom;
    public final PointerInputScope $zoomInput;
    public final int $zoomVisible$delegate;

    /**
     * The int here is not a selector. It reaches applyPan unchanged.
     */
    public ChartPairFunction(float f, int i, MutableFloatState floatHolder, State valueHolder, State valueHolder2, PointerInputScope pointerScope) {
        this.$zoomInput = pointerScope;
        this.$canvasWidthPx = f;
        this.$zoomVisible$delegate = i;
        this.$zoom = floatHolder;
        this.$logicalSpanPx = valueHolder;
        this.$startOffsetPx = valueHolder2;
    }

    @Override // Function2
    public final Object invoke(Object obj, Object obj2) {
        PointerInputChange pointerEvent = (PointerInputChange) obj;
        // Unboxing throws on a null obj2.
        float floatValue = (Float) obj2;
        return InsightsChartKt.applyPan(this.$zoomInput, this.$canvasWidthPx, this.$zoomVisible$delegate, this.$zoom, this.$logicalSpanPx, this.$startOffsetPx, pointerEvent, floatValue);
    }
}
