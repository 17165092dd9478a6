/*
 * Adapts a one-argument callback to one of thirty branches, chosen by the integer kind fixed at
 * construction. invoke casts the incoming value to the type that branch's handler takes and passes
 * it along with the shared MutableState, returning whatever the handler returns. The creator must
 * pair each kind with a state and value of the matching type, because a mismatch only shows up as
 * a ClassCastException when invoke runs.
 */
package fun.harshit.studymarkets.ui;

import fun.harshit.studymarkets.data.PaperStrategy;

import java.util.List;

import androidx.compose.runtime.MutableState;
import androidx.compose.ui.layout.LayoutCoordinates;
import androidx.compose.ui.unit.IntSize;
import kotlin.jvm.functions.Function1;

public final class ActionFunction implements Function1 {
    /**
     * Values 0 to 28 pick a named case. Any other value, whether 29, a negative or a larger
     * number, falls to the default branch and onMaxLabelSize without any range check.
     */
    public final int kind;
    /**
     * Handed unchanged to every handler. What it must hold depends on kind and is not checked
     * here.
     */
    public final MutableState state;

    public ActionFunction(int kind, MutableState state) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke(Object value) {
        switch (kind) {
            case 0:
                // A non-String value throws ClassCastException here, while a null passes the cast
                // and reaches the handler as null. The same holds for every String case below.
                return RuleBuilderKt.onRuleNameChange(state, (String) value);
            case 1:
                // Unboxing a null value throws NullPointerException before setKillSwitch is reached.
                boolean booleanValue = (Boolean) value;
                return SettingsUiKt.setKillSwitch(state, booleanValue);
            case 2:
                return StrategiesUiKt.equityRangeChange(state, (String) value);
            case 3:
                // Only cast, not unboxed, so a null index reaches equityIndexChange. The same holds
                // for kind 7.
                return StrategiesUiKt.equityIndexChange(state, (Integer) value);
            case 4:
                return StrategiesUiKt.onValueChange(state, (String) value);
            case 5:
                return StrategiesUiKt.onConfirmTextChange(state, (String) value);
            // Kinds 5 and 6 call the same handler with the same arguments, so they behave
            // identically.
            case 6:
                return StrategiesUiKt.onConfirmTextChange(state, (String) value);
            case 7:
                return StrategiesUiKt.onLegSelected(state, (Integer) value);
            case 8:
                return StrategiesUiKt.onStrategySelected(state, (PaperStrategy) value);
            case 9:
                return StrategiesUiKt.detailTextChange(state, (String) value);
            // Like 5 and 6, kinds 9 and 10 both reach detailTextChange unchanged.
            case 10:
                return StrategiesUiKt.detailTextChange(state, (String) value);
            case 11:
                return StrategiesUiKt.tradesFilterChange(state, (String) value);
            case 12:
                return StrategyBuilderKt.libraryQueryChange(state, (String) value);
            case 13:
                return StrategyBuilderKt.onNameChange(state, (String) value);
            case 14:
                // The only branch that passes value uncast, so any type, including null, reaches
                // setConfirmValue.
                return DsConfirmKt.setConfirmValue(state, value);
            case 15:
                return DsExtraPaperKt.onPaperChartSize(state, (IntSize) value);
            case 16:
                // This handler and onPanSliderChange take the value before the state, the reverse
                // of the other branches. A null Float is only cast, not unboxed, so it reaches
                // them.
                return DsExtraPaperKt.paperSliderChange((Float) value, state);
            case 17:
                return MarketBoardsKt.onBoardsQueryChange(state, (String) value);
            case 18:
                return MarketsKt.onIndicatorQueryChange(state, (String) value);
            case 19:
                return MarketsKt.onPanSliderChange((Float) value, state);
            case 20:
                return MarketsKt.onSymbolFilterChange(state, (String) value);
            case 21:
                // Cast to the raw List type, so element types go unchecked until the handler reads
                // them.
                return PlotUiKt.onListChange(state, (List) value);
            case 22:
                return PlotUiKt.setCoords(state, (LayoutCoordinates) value);
            case 23:
                return PlotUiKt.onTextChange(state, (String) value);
            case 24:
                // Kinds 24–29 all take an IntSize and differ only in which field they change.
                return PlotVizAxesKt.onTipTitleSize(state, (IntSize) value);
            case 25:
                return PlotVizAxesKt.onTipSubtitleSize(state, (IntSize) value);
            case 26:
                return PlotVizAxesKt.onXNameSize(state, (IntSize) value);
            case 27:
                return PlotVizAxesKt.onYNameSize(state, (IntSize) value);
            case 28:
                return PlotVizAxesKt.onMinLabelSize(state, (IntSize) value);
            default:
                return PlotVizAxesKt.onMaxLabelSize(state, (IntSize) value);
        }
    }
}
