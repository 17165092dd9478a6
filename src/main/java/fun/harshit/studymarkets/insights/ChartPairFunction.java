package fun.harshit.studymarkets.insights;

import functions.Binary;
import pointer.PointerEvent;
import pointer.PointerScope;
import runtime.FloatHolder;
import runtime.ValueHolder;

/**
 * Forwards a pointer event and a Float amount to applyPan, along with the captured canvas width
 * and zoom state.
 */
public final class ChartPairFunction implements Binary {
    public final float $canvasWidthPx;
    public final ValueHolder $logicalSpanPx;
    public final ValueHolder $startOffsetPx;
    public final FloatHolder $zoom;
    public final PointerScope $zoomInput;
    public final int $zoomVisible$delegate;

    /**
     * The int here is not a selector. It reaches applyPan unchanged.
     */
    public ChartPairFunction(float f, int i, FloatHolder floatHolder, ValueHolder valueHolder, ValueHolder valueHolder2, PointerScope pointerScope) {
        this.$zoomInput = pointerScope;
        this.$canvasWidthPx = f;
        this.$zoomVisible$delegate = i;
        this.$zoom = floatHolder;
        this.$logicalSpanPx = valueHolder;
        this.$startOffsetPx = valueHolder2;
    }

    @Override // functions.Binary
    public final Object invoke(Object obj, Object obj2) {
        PointerEvent pointerEvent = (PointerEvent) obj;
        // Unboxing throws on a null obj2.
        float floatValue = (Float) obj2;
        return InsightsChartKt$InsightsChart$2$3$1.applyPan(this.$zoomInput, this.$canvasWidthPx, this.$zoomVisible$delegate, this.$zoom, this.$logicalSpanPx, this.$startOffsetPx, pointerEvent, floatValue);
    }
}
