/*
 * Maps a single argument to one of twenty-three helpers spread across several screens. Kind alone
 * selects the helper and fixes the argument type that helper needs. No state is captured besides
 * kind, so instances with the same kind behave alike.
 */
package fun.harshit.studymarkets.ui;

import androidx.compose.animation.AnimatedContentTransitionScope;
import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.ui.semantics.SemanticsPropertyReceiver;
import kotlin.Pair;
import kotlin.jvm.functions.Function1;

import android.webkit.WebView;

import fun.harshit.studymarkets.data.PaperLeg;

import java.util.Map;

public final class UiRouteFn implements Function1 {
   public final int kind;

   public UiRouteFn(int kind) {
      this.kind = kind;
   }

   @Override
   public final Object invoke(Object p0) {
      // The argument is cast to the chosen helper's parameter type: Pair for 0 and 13, Map.Entry
      // for 1 and 12, String for 2, 6 to 10 and 15, Float for 4, 5 and 11, Double for 19 and 20,
      // and SemanticsPropertyReceiver for 16, 17 and 21. A wrong type throws ClassCastException.
      switch (kind) {
        case 0:
            return BacktestUiKt.itemKey((Pair) p0);
        case 1:
            return BacktestUiKt.entryLabel((Map.Entry) p0);
        case 2:
            return BacktestUiKt.numberProblem((String) p0);
        case 3:
            return MarketAlertsKt.contentTransform((AnimatedContentTransitionScope) p0);
        case 4:
            return MarketExtrasKt.dayChangeText((Float) p0);
        case 5:
            return MarketsKt.zoomLabel((Float) p0);
        case 6:
            return MarketsKt.symbolQuery((String) p0);
        case 7:
            return MarketsKt.intervalLabel((String) p0);
        case 8:
            return PlotUiKt.cleanTitle((String) p0);
        case 9:
            return PlotUiKt.cleanSourcePath((String) p0);
        case 10:
            return RuleBuilderKt.operandProblem((String) p0);
        case 11:
            return StrategiesUiKt.weightText((Float) p0);
        case 12:
            return StrategyBuilderKt.entryKey((Map.Entry) p0);
        case 13:
            return BacktestUiKt.pairKey((Pair) p0);
        case 14:
            return BacktestUiKt.onDisposeScope((DisposableEffectScope) p0);
        case 15:
            return ChartPick.forKey((String) p0);
        case 16:
            return DsExtraPaperKt.paperHeaderSemantics((SemanticsPropertyReceiver) p0);
        case 17:
            return DsExtraPaperKt.paperRowSemantics((SemanticsPropertyReceiver) p0);
        case 18:
            return PlotUiKt.configureWebView((WebView) p0);
        case 19:
            return PlotVizAxesKt.formatAxisValue((Double) p0);
        case 20:
            return PlotVizAxesKt.formatTooltipValue((Double) p0);
        case 21:
            return PlotVizKitKt.kitSemantics((SemanticsPropertyReceiver) p0);
        // Kind 22 and every value outside 0 to 21 end here, so in those cases the argument must be
        // a PaperLeg.
        default:
            return StrategiesUiKt.legLabel((PaperLeg) p0);
      }
   }
}
