package fun.harshit.studymarkets.ui;

import fun.harshit.studymarkets.MarketsStore;

/**
 * A two-argument callback. Both arguments are cast to String, id first, then label.
 */
public final class MarketsHubFunction implements W1.e_2 {
    public final L.j0 state;
    public final MarketsStore store;
    public final W1.c_2 callback;

    public MarketsHubFunction(L.j0 state, MarketsStore store, W1.c_2 callback) {
        this.store = store;
        this.callback = callback;
        this.state = state;
    }

    @Override
    public final Object invoke(Object id, Object label) {
        // onMarketSelected takes store and callback before state, which is not the order the
        // constructor takes them in.
        return MarketBoardsKt$MarketsHub$4$3.onMarketSelected(this.store, this.callback, this.state, (String) id, (String) label);
    }
}
