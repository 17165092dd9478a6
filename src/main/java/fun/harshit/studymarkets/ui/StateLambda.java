package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;

public final class StateLambda implements Function0 {

    public final int kind;
    public final MutableState target;
    public final MutableState editT;

    /**
     * Kind selects one of nine paired handlers from 0 to 8. Every handler takes target first and
     * editT second.
     */
    public StateLambda(final MutableState target, final MutableState editT, int kind) {
        this.kind = kind;
        this.target = target;
        this.editT = editT;
    }

    @Override
    public final Object invoke() {
        // Kinds 0 and 1, 2 and 3, and 4 and 5 each share a holder class and split into primary and
        // secondary actions.
        switch (kind) {
            case 0: {
                return BacktestUiKt.askRemoveAllSaved(target, this.editT);
            }
            case 1: {
                return BacktestUiKt.dropRemoveAllQuestion(target, this.editT);
            }
            case 2: {
                return MarketsKt.onIndicatorDefaults(target, this.editT);
            }
            case 3: {
                return MarketsKt.onIndicatorCancel(target, this.editT);
            }
            case 4: {
                return PlotUiKt.createDash(target, this.editT);
            }
            case 5: {
                return PlotUiKt.clearNewDash(target, this.editT);
            }
            case 6: {
                return PlotUiKt.newPanelDraft(target, this.editT);
            }
            case 7: {
                return StrategiesUiKt.closeStrategyDetail(target, this.editT);
            }
            case 8: {
                return StrategyBuilderKt.togglePalette(target, this.editT);
            }
            // Any kind outside 0 to 8 lands here, so an unknown kind still runs the confirm
            // handler and does not fail.
            default: {
                return DsConfirmKt.closeConfirm(target, this.editT);
            }
        }
    }
}
