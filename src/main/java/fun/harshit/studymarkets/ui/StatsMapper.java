/*
 * Passes a captured State and the incoming argument to a drawing, tap or graphics-layer handler
 * picked by kind, and returns that handler's result.
 */
package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.State;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.graphics.GraphicsLayerScope;
import androidx.compose.ui.graphics.drawscope.DrawScope;
import kotlin.jvm.functions.Function1;

/**
 * One captured holder shared by six handlers. Kind 0 casts value to DrawScope, kind 1 to Offset, and
 * kind 2 and above to GraphicsLayerScope.
 */
public final class StatsMapper implements Function1 {
    /**
     * Only 0 to 4 have their own cases, so 5, any larger value or any negative value goes to
     * updatePanelLayer.
     */
    public final int kind;
    /**
     * The reference itself is passed on every call, so each invocation hands the handler this same
     * holder rather than a value read at construction.
     */
    public final State holder;

    public StatsMapper(State holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                return BacktestUiKt.drawChart(this.holder, (DrawScope) value);
            case 1:
                return MarketsKitKt.onSurfaceTap(this.holder, (Offset) value);
            case 2:
                return PlotUiKt.updateFunding(this.holder, (GraphicsLayerScope) value);
            case 3:
                return PlotUiKt.updatePanelCard(this.holder, (GraphicsLayerScope) value);
            case 4:
                return StrategiesUiKt.updateStrategyCard(this.holder, (GraphicsLayerScope) value);
            default:
                return StrategiesUiKt.updatePanelLayer(this.holder, (GraphicsLayerScope) value);
        }
    }
}
