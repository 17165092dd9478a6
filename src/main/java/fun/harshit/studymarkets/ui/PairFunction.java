package fun.harshit.studymarkets.ui;

/**
 * Kind 1 expects a p0.v_2 and a d0.e_2. The other kinds expect two Strings.
 */
public final class PairFunction implements W1.e_2 {
    public final int kind;
    public final L.j0 state;

    public PairFunction(int kind, L.j0 state) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (this.kind) {
            case 0:
                return MarketBoardsKt$WatchlistPanel$3.updateItem(this.state, (String) first, (String) second);
            case 1:
                return StrategyBuilderKt$StrategyBuilder$1$1$3$6$1.onLayout(this.state, (p0.v_2) first, (d0.e_2) second);
            default:
                // This cast requires the stored state to also be an L.g0_2. If it is not, invoke()
                // throws ClassCastException.
                return MarketBoardsKt.onPairSelected((L.g0_2) this.state, (String) first, (String) second);
        }
    }
}
