/*
 * Maps a case number to one of thirty no-argument handlers, each given the same captured state, so
 * many button and menu actions share one class. invoke keeps no state of its own and returns
 * whatever the chosen handler returns.
 */
package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;

/** No-argument callback over a captured state; {@code caseIndex} picks the lambda that runs. */
public final class OwnerActionRouter implements Function0 {
    public final int caseIndex;
    public final MutableState owner;

    /**
     * Here caseIndex comes first and the state second; the two parameter types differ, so swapping
     * them will not compile.
     */
    public OwnerActionRouter(int caseIndex, MutableState owner) {
        this.caseIndex = caseIndex;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        // Case numbers are grouped by handler file: 0 to 4 go to MarketBoardsKt, 5 to 14 to
        // MarketsKt, 15 to 25 to PlotUiKt, 26 and 27 to RuleBuilderKt, and 28 to StrategiesUiKt.
        switch (caseIndex) {
            case 0:
                return MarketBoardsKt.openFilter(owner);
            case 1:
                return MarketBoardsKt.closeFilter(owner);
            case 2:
                return MarketBoardsKt.toggleFundingInfo(owner);
            case 3:
                return MarketBoardsKt.showAdd(owner);
            case 4:
                return MarketBoardsKt.hideAdd(owner);
            case 5:
                return MarketsKt.toggleVolume(owner);
            case 6:
                return MarketsKt.toggleGrid(owner);
            case 7:
                return MarketsKt.toggleIndicators(owner);
            case 8:
                return MarketsKt.toggleDrawing(owner);
            case 9:
                return MarketsKt.toggleCrosshair(owner);
            case 10:
                return MarketsKt.toggleLogScale(owner);
            case 11:
                return MarketsKt.toggleFullscreen(owner);
            case 12:
                return MarketsKt.closeIntervalMenu(owner);
            case 13:
                return MarketsKt.openAdd(owner);
            case 14:
                return MarketsKt.closeAdd(owner);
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
                return RuleBuilderKt.openIndicatorMenu(owner);
            case 27:
                return RuleBuilderKt.dismiss(owner);
            case 28:
                return StrategiesUiKt.killDialogConfirm(owner);
            // Any value above 28 or below 0 runs cancel, so an out-of-range case number reaches
            // cancel instead of failing.
            default:
                return StrategiesUiKt.cancel(owner);
        }
    }
}
