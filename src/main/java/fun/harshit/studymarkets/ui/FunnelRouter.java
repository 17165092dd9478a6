/*
 * Adapts a captured pointer-input scope, bar index and selection state into a Kotlin one-argument
 * function, so one class serves both the funnel and the waterfall tap handlers. The chart supplies
 * the tap position on each call, and the fixed fields are forwarded alongside it.
 */
package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.input.pointer.PointerInputScope;
import kotlin.jvm.functions.Function1;

/** One-argument callback for the funnel and waterfall charts; {@code caseIndex} picks which. */
public final class FunnelRouter implements Function1 {
    public final int caseIndex;
    public final PointerInputScope inputScope;
    public final int index;
    public final MutableIntState selected;

    public FunnelRouter(PointerInputScope inputScope, int index, MutableIntState selected, int caseIndex) {
        this.caseIndex = caseIndex;
        this.inputScope = inputScope;
        this.index = index;
        this.selected = selected;
    }

    @Override
    public final Object invoke(Object source) {
        // The parameter is the Offset passed as the last argument.
        Offset offset = (Offset) source;
        // Only 0 reaches the funnel handler; any other value, negatives included, goes to the
        // waterfall handler.
        switch (caseIndex) {
            case 0:
                return PlotVizShapesKt.onFunnelStageTap(inputScope, index, selected, offset);
            default:
                return PlotVizShapesKt.onWaterfallStepTap(inputScope, index, selected, offset);
        }
    }
}
