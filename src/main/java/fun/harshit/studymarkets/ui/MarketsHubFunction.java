package fun.harshit.studymarkets.ui;

import fun.harshit.studymarkets.MarketsStore;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * A two-argument callback. Both arguments are cast to String, id first, then label.
 */
public final class MarketsHubFunction implements Function2 {
    public final MutableState state;
    public final MarketsStore store;
    public final Function1 onOpen;

    public MarketsHubFunction(MutableState state, MarketsStore store, Function1 onOpen) {
        this.store = store;
        this.onOpen = onOpen;
        this.state = state;
    }

    @Override
    public final Object invoke(Object id, Object label) {
        // onMarketSelected takes store and onOpen before state, which is not the order the
        // constructor takes them in.
        return MarketBoardsKt.onMarketSelected(this.store, this.onOpen, this.state, (String) id, (String) label);
    }
}
