package fun.harshit.studymarkets.ui;

import java.util.List;

/**
 * Kind 0 handles portfolio holdings; any other kind handles watchlist items.
 */
public final class ListCallable implements W1.a_2 {
    public final int kind;
    public final List items;
    public final L.j0 state;

    public ListCallable(List items, L.j0 state, int kind) {
        this.kind = kind;
        this.items = items;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // Both handlers take state before items, the reverse of the constructor's order.
                return MarketBoardsKt$PortfolioPanel$2$3$1$1.onHoldings(this.state, this.items);
            default:
                return MarketBoardsKt$WatchlistPanel$3$1$1.onItems(this.state, this.items);
        }
    }
}
