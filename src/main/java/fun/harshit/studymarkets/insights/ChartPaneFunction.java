package fun.harshit.studymarkets.insights;

import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.State;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.input.pointer.PointerInputScope;
import kotlin.jvm.functions.Function1;

/**
 * Forwards a drag to one of two onPointerDrag handlers, with the same captured canvas width, zoom
 * state and pointer scope.
 */
public final class ChartPaneFunction implements Function1 {
    // Selects which gesture handler invoke() forwards to.
    public final int variant;
    public final PointerInputScope $pointerScope;
    public final float $canvasWidthPx;
    public final State $zoom;
    public final MutableFloatState $zoomInput;
    public final State $zoomVisible$delegate;

    /**
     * The selector is the second parameter. ChartPairFunction takes the same shape but passes that
     * int through instead.
     */
    public ChartPaneFunction(float f, int i, MutableFloatState floatHolder, State valueHolder, State valueHolder2, PointerInputScope pointerScope) {
        this.variant = i;
        this.$pointerScope = pointerScope;
        this.$canvasWidthPx = f;
        this.$zoom = valueHolder;
        this.$zoomInput = floatHolder;
        this.$zoomVisible$delegate = valueHolder2;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        // Both cases cast obj to Offset and pass identical arguments.
        switch (this.variant) {
            case 0: {
                Offset dragEvent = (Offset) obj;
                return InsightsChartKt.onPointerDrag(this.$pointerScope, this.$canvasWidthPx, this.$zoom, this.$zoomInput, this.$zoomVisible$delegate, dragEvent);
            }
            default: {
                Offset dragEvent = (Offset) obj;
                return InsightsChartKt.crossOnPointerDrag(this.$pointerScope, this.$canvasWidthPx, this.$zoom, this.$zoomInput, this.$zoomVisible$delegate, dragEvent);
            }
        }
    }
}
