package fun.harshit.studymarkets.ui;

import H1.E2;
import H1.T2;
import fun.harshit.studymarkets.data.Spec;
import fun.harshit.studymarkets.data.SrvInd;
import L.g0_2;
import L.j0;
import V.x_2;
import W1.a_2;
import W1.c_2;

import java.util.List;

/**
 * Six handlers behind one supplier. Slot types differ by variant, and the casts in invoke reveal a
 * mismatch only when it runs.
 */
public final class MarketBoardThunk implements a_2 {
    public final Object source;
    public final j0 first;
    public final Object indicator;
    public final Object state;
    public final Object inner;
    public final j0 second;
    // Selects which callback body runs.
    public final int variant;

    /**
     * Always fixes variant 4, the backtest run. indicator, inner and state must hold j0.
     */
    public MarketBoardThunk(E2 source, j0 first, j0 second, j0 indicator, j0 inner, j0 state) {
        this.variant = 4;
        this.source = source;
        this.first = first;
        this.second = second;
        this.indicator = indicator;
        this.inner = inner;
        this.state = state;
    }

    /**
     * Always fixes variant 5, the board refresh. All six slots hold j0.
     */
    public MarketBoardThunk(j0 first, j0 second, j0 source, j0 indicator, j0 inner, j0 state) {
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
    public MarketBoardThunk(x_2 source, String indicator, j0 first, j0 second, j0 inner, j0 state) {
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
     * each with c_2 in inner and g0_2 in state. Variant 2 expects T2, NDef and GNode.
     */
    public MarketBoardThunk(List source, Object indicator, Object inner, Object state, j0 first, j0 second, int variant) {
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
        int variant = this.variant;

        switch (variant) {
            case 0:
                SrvInd indicator = (SrvInd) this.indicator;
                return MarketsKt$IndicatorManager$2$1.onAddServerIndicator((List) this.source, indicator, (c_2) this.inner, (g0_2) this.state, this.first, this.second);
            case 1:
                Spec spec = (Spec) this.indicator;
                return MarketsKt$IndicatorManager$2$1.onAddSpecIndicator((List) this.source, spec, (c_2) this.inner, (g0_2) this.state, this.first, this.second);
            case 2:
                return StrategyBuilderKt$StrategyBuilder$1$1$3$10.onConnectNode((x_2) this.source, (T2) this.indicator, (NDef) this.inner, (GNode) this.state, this.first, this.second);
            case 3:
                return StrategyBuilderKt$StrategyBuilder$1$1$3$3.onSaveStrategy((x_2) this.source, (String) this.indicator, this.first, this.second, (j0) this.inner, (j0) this.state);
            case 4:
                return BacktestUiKt.onRunBacktest((E2) this.source, this.first, this.second, (j0) this.indicator, (j0) this.inner, (j0) this.state);
            // Variant 5 and any unmatched value land here. An out-of-range variant passed to the
            // general constructor therefore runs onRefreshBoard and casts source, indicator, inner
            // and state to j0.
            default:
                return MarketBoardsKt.onRefreshBoard(this.first, this.second, (j0) this.source, (j0) this.indicator, (j0) this.inner, (j0) this.state);
        }
    }
}
