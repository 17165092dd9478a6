package fun.harshit.studymarkets.ui;

import app.ui.Toaster;
import app.ui.SheetController;
import fun.harshit.studymarkets.data.Spec;
import fun.harshit.studymarkets.data.SrvInd;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.util.List;

/**
 * Six handlers behind one supplier. Slot types differ by variant, and the casts in invoke reveal a
 * mismatch only when it runs.
 */
public final class MarketBoardThunk implements Function0 {
    public final Object source;
    public final MutableState first;
    public final Object indicator;
    public final Object state;
    public final Object inner;
    public final MutableState second;
    // Selects which callback body runs.
    public final int variant;

    /**
     * Always fixes variant 4, the backtest run. indicator, inner and state must hold MutableState.
     */
    public MarketBoardThunk(Toaster source, MutableState first, MutableState second, MutableState indicator, MutableState inner, MutableState state) {
        this.variant = 4;
        this.source = source;
        this.first = first;
        this.second = second;
        this.indicator = indicator;
        this.inner = inner;
        this.state = state;
    }

    /**
     * Always fixes variant 5, the board refresh. All six slots hold MutableState.
     */
    public MarketBoardThunk(MutableState first, MutableState second, MutableState source, MutableState indicator, MutableState inner, MutableState state) {
        this.variant = 5;
        this.first = first;
        this.second = second;
        this.source = source;
        this.indicator = indicator;
        this.inner = inner;
        this.state = state;
    }

    /**
     * Always fixes variant 3, the strategy save. indicator holds the String.
     */
    public MarketBoardThunk(SnapshotStateList source, String indicator, MutableState first, MutableState second, MutableState inner, MutableState state) {
        this.variant = 3;
        this.source = source;
        this.indicator = indicator;
        this.first = first;
        this.second = second;
        this.inner = inner;
        this.state = state;
    }

    /**
     * Meant for variants 0–2. Variant 0 expects SrvInd and variant 1 expects Spec in indicator,
     * each with Function1 in inner and MutableIntState in state. Variant 2 expects SheetController, NDef and GNode.
     */
    public MarketBoardThunk(List source, Object indicator, Object inner, Object state, MutableState first, MutableState second, int variant) {
        this.variant = variant;
        this.source = source;
        this.indicator = indicator;
        this.inner = inner;
        this.state = state;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {

        switch (variant) {
            case 0:
                SrvInd indicator = (SrvInd) this.indicator;
                return MarketsKt.onAddServerIndicator((List) this.source, indicator, (Function1) this.inner, (MutableIntState) this.state, this.first, this.second);
            case 1:
                Spec spec = (Spec) this.indicator;
                return MarketsKt.onAddSpecIndicator((List) this.source, spec, (Function1) this.inner, (MutableIntState) this.state, this.first, this.second);
            case 2:
                return StrategyBuilderKt.onConnectNode((SnapshotStateList) this.source, (SheetController) this.indicator, (NDef) this.inner, (GNode) this.state, this.first, this.second);
            case 3:
                return StrategyBuilderKt.onSaveStrategy((SnapshotStateList) this.source, (String) this.indicator, this.first, this.second, (MutableState) this.inner, (MutableState) this.state);
            case 4:
                return BacktestUiKt.onRunBacktest((Toaster) this.source, this.first, this.second, (MutableState) this.indicator, (MutableState) this.inner, (MutableState) this.state);
            // Variant 5 and any unmatched value land here. An out-of-range variant passed to the
            // general constructor therefore runs onRefreshBoard and casts source, indicator, inner
            // and state to MutableState.
            default:
                return MarketBoardsKt.onRefreshBoard(this.first, this.second, (MutableState) this.source, (MutableState) this.indicator, (MutableState) this.inner, (MutableState) this.state);
        }
    }
}
