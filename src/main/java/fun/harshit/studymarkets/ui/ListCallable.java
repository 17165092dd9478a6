/*
 * Zero-argument callback that hands a captured list and MutableState to setHoldings for kind 0 and
 * to setWatchlist for any other kind.
 */
package fun.harshit.studymarkets.ui;

import java.util.List;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;

public final class ListCallable implements Function0 {
    public final int kind;
    public final List items;
    public final MutableState state;

    /**
     * Any kind other than 0, including negatives, selects setWatchlist.
     */
    public ListCallable(List items, MutableState state, int kind) {
        this.kind = kind;
        this.items = items;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return MarketBoardsKt.setHoldings(this.state, this.items);
            default:
                return MarketBoardsKt.setWatchlist(this.state, this.items);
        }
    }
}
