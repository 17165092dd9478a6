package fun.harshit.studymarkets.insights;

import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.State;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.input.pointer.PointerInputChange;
import androidx.compose.ui.input.pointer.PointerInputScope;
import kotlin.jvm.functions.Function2;

/**
 * Forwards a pointer event and its drag event to onGesture, along with the captured pointer scope,
 * width and offsets.
 */
public final class ChartPairPaneFunction implements Function2 {
    public final MutableFloatState $logicalSpanPx;
    public final State $startOffsetPx;
    public final State $startPx;
    public final float $zoom;
    public final PointerInputScope $zoomInput$delegate;

    public ChartPairPaneFunction(PointerInputScope pointerScope, float f, State valueHolder, MutableFloatState floatHolder, State valueHolder2) {
        this.$zoomInput$delegate = pointerScope;
        this.$zoom = f;
        this.$startPx = valueHolder;
        this.$logicalSpanPx = floatHolder;
        this.$startOffsetPx = valueHolder2;
    }

    @Override // Function2
    public final Object invoke(Object obj, Object obj2) {
        PointerInputChange pointerEvent = (PointerInputChange) obj;
        Offset dragEvent = (Offset) obj2;
        // obj must be the PointerInputChange and obj2 the Offset. Swapping them fails the casts.
        return InsightsChartKt.onGesture(this.$zoomInput$delegate, this.$zoom, this.$startPx, this.$logicalSpanPx, this.$startOffsetPx, pointerEvent, dragEvent);
    }
}
