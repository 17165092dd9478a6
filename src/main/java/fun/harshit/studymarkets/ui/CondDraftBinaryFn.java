/*
 * Passes a name and parameter list to one of four pick handlers for the captured condition draft.
 * Kinds 0 and 1 handle the left side's indicator and params, 2 handles the right indicator, and
 * any other kind handles the right params.
 */
package fun.harshit.studymarkets.ui;

import java.util.List;

import kotlin.jvm.functions.Function2;

public final class CondDraftBinaryFn implements Function2 {
    public final int kind;
    public final CondDraft draft;

    public CondDraftBinaryFn(CondDraft draft, int kind) {
        this.kind = kind;
        this.draft = draft;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        String name = (String) p0;
        List params = (List) p1;
        // Both arguments are cast before the switch, so every kind needs a String and a List.
        switch (kind) {
            case 0:
                return MarketAlertsKt.onLeftIndicatorPick(this.draft, name, params);
            case 1:
                return MarketAlertsKt.onLeftParamsPick(this.draft, name, params);
            case 2:
                return MarketAlertsKt.onRightIndicatorPick(this.draft, name, params);
            default:
                return MarketAlertsKt.onRightParamsPick(this.draft, name, params);
        }
    }
}
