package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.input.pointer.PointerInputScope;
import kotlin.jvm.functions.Function1;

/** One-argument callback for the funnel and waterfall charts; {@code caseIndex} picks which. */
public final class FunnelRouter implements Function1 {
    public final int caseIndex;
    public final PointerInputScope source;
    public final int index;
    public final MutableIntState scope;

    public FunnelRouter(PointerInputScope source, int index, MutableIntState scope, int caseIndex) {
        this.caseIndex = caseIndex;
        this.source = source;
        this.index = index;
        this.scope = scope;
    }

    @Override
    public final Object invoke(Object source) {
        int caseIndex = this.caseIndex;
        // The parameter source shadows the field. The field is read as this.source, while the
        // parameter is the Offset passed as the last argument.
        Offset drawing = (Offset) source;
        switch (caseIndex) {
            case 0:
                return PlotVizShapesKt.onFunnelStageTap(this.source, index, scope, drawing);
            // Any caseIndex other than 0 draws a waterfall step.
            default:
                return PlotVizShapesKt.onWaterfallStepTap(this.source, index, scope, drawing);
        }
    }
}
