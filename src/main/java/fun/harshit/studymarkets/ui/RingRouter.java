package fun.harshit.studymarkets.ui;

import java.util.List;

import androidx.compose.runtime.State;
import androidx.compose.ui.graphics.drawscope.DrawScope;
import kotlin.jvm.functions.Function1;

/** Draw callback for ring charts; {@code caseIndex} picks the drawing lambda. */
public final class RingRouter implements Function1 {
    public final int caseIndex;
    public final List items;
    public final double ratio;
    public final State sweep;

    public RingRouter(List items, double ratio, State sweep, int caseIndex) {
        this.caseIndex = caseIndex;
        this.items = items;
        this.ratio = ratio;
        this.sweep = sweep;
    }

    @Override
    public final Object invoke(Object source) {
        // Both cases draw with the same list, ratio and sweep. Any caseIndex other than 0 uses the
        // PlotUiKt version.
        DrawScope scope = (DrawScope) source;
        switch (caseIndex) {
            case 0:
                return PlotVizShapesKt.drawRing(items, ratio, sweep, scope);
            default:
                return PlotUiKt.drawCardRing(items, ratio, sweep, scope);
        }
    }
}
