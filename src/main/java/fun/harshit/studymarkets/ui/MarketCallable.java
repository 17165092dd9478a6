package fun.harshit.studymarkets.ui;

import fun.harshit.studymarkets.MarketsStore;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;

/**
 * Two handlers over the same store, key and state. This is kind 0 or kind 1.
 */
public final class MarketCallable implements Function0 {
    public final int kind;
    public final MarketsStore store;
    public final String key;
    public final MutableState state;

    /**
     * Only the argument order tells the constructors apart. Store first gives kind 1
     * (onCardClick); key first gives kind 0 (toggleMarketActions). Swapping the arguments silently swaps
     * the action.
     */
    public MarketCallable(MarketsStore store, String key, MutableState state) {
        this.kind = 1;
        this.store = store;
        this.key = key;
        this.state = state;
    }

    public MarketCallable(String key, MarketsStore store, MutableState state) {
        this.kind = 0;
        this.key = key;
        this.store = store;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return MarketBoardsKt.toggleMarketActions(this.store, this.key, state);
            // Any kind other than 0 reaches onCardClick.
            default:
                return StrategiesUiKt.onCardClick(this.store, this.key, state);
        }
    }
}
