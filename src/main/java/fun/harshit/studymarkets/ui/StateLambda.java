/*
 * Binds two MutableState values to one UI handler and exposes that pair as a no-argument Kotlin
 * callback. invoke chooses the handler from kind, and every handler gets first and then second.
 */
package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;

public final class StateLambda implements Function0 {

    /**
     * Set once in the constructor, so a given instance always calls the same handler.
     */
    public final int kind;
    public final MutableState first;
    public final MutableState second;

    /**
     * Kind selects one of nine paired handlers from 0 to 8. Every handler takes first and
     * second in that order.
     */
    public StateLambda(final MutableState first, final MutableState second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                return BacktestUiKt.askRemoveAllSaved(first, this.second);
            }
            case 1: {
                return BacktestUiKt.dropRemoveAllQuestion(first, this.second);
            }
            case 2: {
                return MarketsKt.onIndicatorDefaults(first, this.second);
            }
            case 3: {
                return MarketsKt.onIndicatorCancel(first, this.second);
            }
            case 4: {
                return PlotUiKt.createDash(first, this.second);
            }
            case 5: {
                return PlotUiKt.clearNewDash(first, this.second);
            }
            case 6: {
                return PlotUiKt.newPanelDraft(first, this.second);
            }
            case 7: {
                return StrategiesUiKt.closeStrategyDetail(first, this.second);
            }
            case 8: {
                return StrategyBuilderKt.togglePalette(first, this.second);
            }
            // Any kind outside 0 to 8, including negative values, lands here and calls
            // DsConfirmKt.closeConfirm. A kind of 9 or -1 therefore closes the confirm state
            // instead of failing.
            default: {
                return DsConfirmKt.closeConfirm(first, this.second);
            }
        }
    }
}
