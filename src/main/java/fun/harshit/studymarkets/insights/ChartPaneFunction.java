package fun.harshit.studymarkets.insights;

import functions.JsonParser;
import gesture.DragEvent;
import pointer.PointerScope;
import runtime.FloatHolder;
import runtime.ValueHolder;

/**
 * Forwards a drag to one of two onPointerDrag handlers, with the same captured canvas width, zoom
 * state and pointer scope.
 */
public final class ChartPaneFunction implements JsonParser {
    // Selects which gesture handler invoke() forwards to.
    public final int variant;
    public final PointerScope $pointerScope;
    public final float $canvasWidthPx;
    public final ValueHolder $zoom;
    public final FloatHolder $zoomInput;
    public final ValueHolder $zoomVisible$delegate;

    /**
     * The selector is the second parameter. ChartPairFunction takes the same shape but passes that
     * int through instead.
     */
    public ChartPaneFunction(float f, int i, FloatHolder floatHolder, ValueHolder valueHolder, ValueHolder valueHolder2, PointerScope pointerScope) {
        this.variant = i;
        this.$pointerScope = pointerScope;
        this.$canvasWidthPx = f;
        this.$zoom = valueHolder;
        this.$zoomInput = floatHolder;
        this.$zoomVisible$delegate = valueHolder2;
    }

    @Override // functions.JsonParser
    public final Object invoke(Object obj) {
        // Both cases cast obj to DragEvent and pass identical arguments.
        switch (this.variant) {
            case 0: {
                DragEvent dragEvent = (DragEvent) obj;
                return InsightsChartKt$InsightsChart$2$2$1.onPointerDrag(this.$pointerScope, this.$canvasWidthPx, this.$zoom, this.$zoomInput, this.$zoomVisible$delegate, dragEvent);
            }
            default: {
                DragEvent dragEvent = (DragEvent) obj;
                return InsightsChartKt$InsightsChart$2$4$1.onPointerDrag(this.$pointerScope, this.$canvasWidthPx, this.$zoom, this.$zoomInput, this.$zoomVisible$delegate, dragEvent);
            }
        }
    }
}
