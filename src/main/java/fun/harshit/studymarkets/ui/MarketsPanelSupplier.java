/*
 * Each invoke calls one action from MarketsKt, PlotUiKt or StrategiesUiKt, chosen by a variant
 * fixed at construction, and returns whatever that action returns.
 */
package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.MutableIntState;
import kotlin.jvm.functions.Function0;

/**
 * No-argument supplier that routes to one of nine panel actions by variant. All nine receive the
 * same state.
 */
public final class MarketsPanelSupplier implements Function0 {
    /**
     * The state is held by reference, so suppliers built over the same MutableIntState all act on
     * that one instance.
     */
    public final MutableIntState state;
    // Selects which callback body runs.
    public final int variant;

    public MarketsPanelSupplier(int variant, MutableIntState state) {
        this.variant = variant;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        // Variants 0 to 7 map one to one onto the first eight cases. Variant 8, and every other
        // value including negatives, reaches closeStrategyState.
        switch (this.variant) {
            case 0:
                return MarketsKt.panOlder(this.state);
            case 1:
                return PlotUiKt.onPanelCardAction(this.state);
            case 2:
                return PlotUiKt.onPanelCardClick(this.state);
            case 3:
                return PlotUiKt.onPanelCardDismiss(this.state);
            case 4:
                return StrategiesUiKt.onTradesChartAction(this.state);
            case 5:
                return PlotUiKt.togglePlotState(this.state);
            case 6:
                return StrategiesUiKt.toggleStrategyState(this.state);
            case 7:
                return StrategiesUiKt.openStrategyState(this.state);
            default:
                return StrategiesUiKt.closeStrategyState(this.state);
        }
    }
}
