package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;

/** No-argument callback over a captured state; {@code caseIndex} picks the lambda that runs. */
public final class OwnerActionRouter implements Function0 {
    public final int caseIndex;
    public final MutableState owner;

    /**
     * caseIndex picks one of 30 actions on the same owner state. Cases 0 to 28 are named, and any
     * other value runs cancel.
     */
    public OwnerActionRouter(int caseIndex, MutableState owner) {
        this.caseIndex = caseIndex;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        // Opposite actions sit at neighbouring indices (0 and 1, 3 and 4, 13 and 14, 18 and 19, 22
        // and 23, 24 and 25, 28 and 29), so an index that is off by one runs the opposite action.
        switch (caseIndex) {
            case 0:
                return MarketBoardsKt$CalendarPanel$2$2.openFilter(owner);
            case 1:
                return MarketBoardsKt$CalendarPanel$2$2$1.closeFilter(owner);
            case 2:
                return MarketBoardsKt$CryptoPanel$2$3.toggleFundingInfo(owner);
            case 3:
                return MarketBoardsKt$PortfolioPanel$2.showAdd(owner);
            case 4:
                return MarketBoardsKt$PortfolioPanel$2.hideAdd(owner);
            case 5:
                return MarketsKt$ChartPanel$4.toggleVolume(owner);
            case 6:
                return MarketsKt$ChartPanel$4.toggleGrid(owner);
            case 7:
                return MarketsKt$ChartPanel$4.toggleIndicators(owner);
            case 8:
                return MarketsKt$ChartPanel$4.toggleDrawing(owner);
            case 9:
                return MarketsKt$ChartPanel$4.toggleCrosshair(owner);
            case 10:
                return MarketsKt$ChartPanel$4.toggleLogScale(owner);
            case 11:
                return MarketsKt$ChartPanel$4.toggleFullscreen(owner);
            case 12:
                return MarketsKt$ChartPanel$4$12$1$2.closeIntervalMenu(owner);
            case 13:
                return MarketsKt$IndicatorManager$2$1.openAdd(owner);
            case 14:
                return MarketsKt$IndicatorManager$2$1.closeAdd(owner);
            case 15:
                return PlotUiKt.dismissMenu(owner);
            case 16:
                return PlotUiKt.openSources(owner);
            case 17:
                return PlotUiKt.openLogs(owner);
            case 18:
                return PlotUiKt.openMenu(owner);
            case 19:
                return PlotUiKt.closeMenu(owner);
            case 20:
                return PlotUiKt.showEditor(owner);
            case 21:
                return PlotUiKt.toggleMenu(owner);
            case 22:
                return PlotUiKt.openPicker(owner);
            case 23:
                return PlotUiKt.closePicker(owner);
            case 24:
                return PlotUiKt.showAddForm(owner);
            case 25:
                return PlotUiKt.hideAddForm(owner);
            case 26:
                return RuleBuilderKt$OperandPicker$1$2.openIndicatorMenu(owner);
            case 27:
                return RuleBuilderKt$OperandPicker$1$2$1$7.dismiss(owner);
            case 28:
                return StrategiesUiKt$KillDialog$3$1.confirm(owner);
            // Reached for 29 and for any unlisted index, so a stray index cancels rather than
            // confirms.
            default:
                return StrategiesUiKt$KillDialog$3$1.cancel(owner);
        }
    }
}
