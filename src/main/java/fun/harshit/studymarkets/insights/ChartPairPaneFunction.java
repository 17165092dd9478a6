package fun.harshit.studymarkets.insights;

import functions.Binary;
import gesture.DragEvent;
import pointer.PointerEvent;
import pointer.PointerScope;
import runtime.FloatHolder;
import runtime.ValueHolder;

/**
 * Forwards a pointer event and its drag event to onGesture, along with the captured pointer scope,
 * width and offsets.
 */
public final class ChartPairPaneFunction implements Binary {
    public final FloatHolder $logicalSpanPx;
    public final ValueHolder $startOffsetPx;
    public final ValueHolder $startPx;
    public final float $zoom;
    public final PointerScope $zoomInput$delegate;

    public ChartPairPaneFunction(PointerScope pointerScope, float f, ValueHolder valueHolder, FloatHolder floatHolder, ValueHolder valueHolder2) {
        this.$zoomInput$delegate = pointerScope;
        this.$zoom = f;
        this.$startPx = valueHolder;
        this.$logicalSpanPx = floatHolder;
        this.$startOffsetPx = valueHolder2;
    }

    @Override // functions.Binary
    public final Object invoke(Object obj, Object obj2) {
        PointerEvent pointerEvent = (PointerEvent) obj;
        DragEvent dragEvent = (DragEvent) obj2;
        // obj must be the PointerEvent and obj2 the DragEvent. Swapping them fails the casts.
        return InsightsChartKt$InsightsChart$2$4$1.onGesture(this.$zoomInput$delegate, this.$zoom, this.$startPx, this.$logicalSpanPx, this.$startOffsetPx, pointerEvent, dragEvent);
    }
}
