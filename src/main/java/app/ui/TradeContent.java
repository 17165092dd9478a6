/*
 * Composable content lambda shared by three trade-related views and selected by a kind fixed in
 * the constructor. The three constructors reuse the trade, content and expanded fields with
 * different meanings. invoke casts them back for an expandable list, a history card or a trade
 * row. Kind 0 rebuilds the change mask and returns Unit, while the other kinds forward the
 * caller's mask and return the delegate's result.
 */
package app.ui;

import fun.harshit.studymarkets.data.PaperTrade;
import fun.harshit.studymarkets.insights.InsightsEventsKt;
import fun.harshit.studymarkets.ui.StrategiesUiKt;

import java.util.List;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class TradeContent implements Function2 {
    public final int kind;
    /**
     * Holds a List for kinds 0 and 1 and a PaperTrade for kind 2.
     */
    public final Object trade;
    /**
     * For kind 1, this is the wide flag rather than an expanded state.
     */
    public final boolean expanded;
    /**
     * Holds the unit String for kind 1 and the toggle callback for kinds 0 and 2.
     */
    public final Object content;
    public final int flags;

    /**
     * History card (kind 1).
     */
    public TradeContent(List history, String unit, boolean wide, int flags) {
        this.kind = 1;
        this.trade = history;
        this.content = unit;
        this.expanded = wide;
        this.flags = flags;
    }

    /**
     * Trade row (kind 2). It reaches the default branch, so any kind other than 0 or 1 would be
     * treated the same way.
     */
    public TradeContent(PaperTrade paperTrade, boolean expanded, Function0 onToggle, int flags) {
        this.kind = 2;
        this.trade = paperTrade;
        this.expanded = expanded;
        this.content = onToggle;
        this.flags = flags;
    }

    /**
     * Expandable list (kind 0). Its arguments are given in a different order from the field
     * layout.
     */
    public TradeContent(boolean expanded, Function0 onToggle, List items, int flags) {
        this.kind = 0;
        this.expanded = expanded;
        this.content = onToggle;
        this.trade = items;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (kind) {
            case 0:
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                // Unboxing the incoming Integer only checks that it is present. The mask handed on
                // is the stored flags with bit 0 forced on; for example, flags 2 gives
                // updateChangedFlags(3).
                int changed = RecomposeScopeImplKt.updateChangedFlags(flags | 1);
                Controls.ExpandableList(this.expanded, (Function0) this.content, (List) this.trade, composer, changed);
                return Unit.INSTANCE;
            case 1:
                Composer composer2 = (Composer) composerArg;
                // Both the stored flags and the caller's change int are passed on, and the
                // delegate's return value becomes the result.
                int changed2 = (Integer) changedArg;
                return InsightsEventsKt.invokeHistoryCard((List) this.trade, (String) this.content, this.expanded, this.flags, composer2, changed2);
            default:
                Composer composer3 = (Composer) composerArg;
                int changed3 = (Integer) changedArg;
                return StrategiesUiKt.tradeRowContent((PaperTrade) this.trade, this.expanded, (Function0) this.content, this.flags, composer3, changed3);
        }
    }
}
