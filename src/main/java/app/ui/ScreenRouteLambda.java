/*
 * Dispatches a recomposition request to one of several screens or sections, chosen by a variant
 * number fixed at construction. When invoked with a Composer and a change mask, it either composes
 * the separator directly or forwards the captured value, the Composer and the incoming mask to a
 * screen-specific helper, and returns that helper's result.
 */
package app.ui;

import fun.harshit.studymarkets.MarketsHomeKt;
import fun.harshit.studymarkets.sync.SyncSettingsKt;
import fun.harshit.studymarkets.ui.BacktestUiKt;
import fun.harshit.studymarkets.ui.MarketBoardsKt;
import fun.harshit.studymarkets.ui.MarketExtrasKt;
import fun.harshit.studymarkets.ui.MarketsKitKt;
import fun.harshit.studymarkets.ui.MarketsKt;
import fun.harshit.studymarkets.ui.PlotUiKt;
import fun.harshit.studymarkets.ui.SettingsUiKt;
import fun.harshit.studymarkets.ui.StrategiesUiKt;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ScreenRouteLambda implements Function2 {

    public final int variant;

    public final int changed;

    /**
     * The captured value comes first and the variant second, the reverse of the field order.
     */
    public ScreenRouteLambda(int changed, int variant) {
        this.variant = variant;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        int incomingChanged = ((Integer) changedArg).intValue();
        switch (this.variant) {
            case 0:
                // Only the separator branch derives its flags here, by forcing bit 0 of the
                // captured value through updateChangedFlags; the other branches leave that to
                // their helpers and also pass the incoming mask on.
                Components.separator(composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
                return Unit.INSTANCE;
            case 1:
                return MarketsHomeKt.rerunMarketsHome(changed, composer, incomingChanged);
            case 2:
                return SyncSettingsKt.recomposeSyncSettings(changed, composer, incomingChanged);
            case 3:
                return BacktestUiKt.recomposeBacktest(changed, composer, incomingChanged);
            case 4:
                return MarketBoardsKt.recomposePortfolio(changed, composer, incomingChanged);
            case 5:
                return MarketBoardsKt.recomposeCalendar(changed, composer, incomingChanged);
            case 6:
                return MarketExtrasKt.recomposeMarketExtras(changed, composer, incomingChanged);
            case 7:
                return MarketExtrasKt.recomposeFearGreed(changed, composer, incomingChanged);
            case 8:
                return MarketExtrasKt.recomposeTradeCalc(changed, composer, incomingChanged);
            case 9:
                return MarketExtrasKt.recomposeLiquidations(changed, composer, incomingChanged);
            case 10:
                return MarketExtrasKt.recomposeMacroStrip(changed, composer, incomingChanged);
            case 11:
                return MarketsKitKt.recomposeKitItem(changed, composer, incomingChanged);
            case 12:
                return MarketsKt.recomposeMarkets(changed, composer, incomingChanged);
            case 13:
                return PlotUiKt.recomposePlot(changed, composer, incomingChanged);
            case 14:
                return SettingsUiKt.recomposeBackupSection(changed, composer, incomingChanged);
            // Every variant outside 0 to 14, negatives included, falls through to the strategies
            // screen, so an unmatched number still renders that screen.
            default:
                return StrategiesUiKt.recomposeStrategies(changed, composer, incomingChanged);
        }
    }
}
