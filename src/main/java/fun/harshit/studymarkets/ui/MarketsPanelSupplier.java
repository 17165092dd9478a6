package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.MutableIntState;
import kotlin.jvm.functions.Function0;

/**
 * No-argument supplier that routes to one of nine panel actions by variant. All nine receive the
 * same handle.
 */
public final class MarketsPanelSupplier implements Function0 {
    public final MutableIntState handle;
    // Selects which callback body runs.
    public final int variant;

    public MarketsPanelSupplier(int variant, MutableIntState handle) {
        this.variant = variant;
        this.handle = handle;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return MarketsKt.panOlder(this.handle);
            case 1:
                return PlotUiKt.onPanelCardAction(this.handle);
            case 2:
                return PlotUiKt.onPanelCardClick(this.handle);
            case 3:
                return PlotUiKt.onPanelCardDismiss(this.handle);
            case 4:
                return StrategiesUiKt.onTradesChartAction(this.handle);
            case 5:
                return PlotUiKt.togglePlotState(this.handle);
            case 6:
                return StrategiesUiKt.toggleStrategyState(this.handle);
            case 7:
                return StrategiesUiKt.openStrategyState(this.handle);
            // Variant 8 and any value outside 0–7 end here. A wrong variant therefore calls
            // closeStrategyState instead of failing.
            default:
                return StrategiesUiKt.closeStrategyState(this.handle);
        }
    }
}
