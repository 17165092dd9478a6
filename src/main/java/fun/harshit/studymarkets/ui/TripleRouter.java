package fun.harshit.studymarkets.ui;

import fun.harshit.studymarkets.data.PaperTrade;

/** Composer callback wrapping captured content; {@code caseIndex} picks the composable to re-run. */
public final class TripleRouter implements W1.e_2 {
    public final int caseIndex;
    public final Object subject;
    public final J1.f_2 scope;
    public final int index;

    /**
     * scope is typed J1.f_2, but each case casts it to W1.e_2 or W1.a_2. Likewise, subject is cast
     * to a String, callback, array, PaperTrade or W1.a_2. Both values must suit the chosen case.
     */
    public TripleRouter(Object subject, J1.f_2 scope, int index, int caseIndex) {
        this.caseIndex = caseIndex;
        this.subject = subject;
        this.scope = scope;
        this.index = index;
    }

    @Override
    public final Object invoke(Object source, Object changed) {
        int caseIndex = this.caseIndex;
        L.m_2 composer = (L.m_2) source;
        // The composer and changed value are unpacked before the switch, so a null changed throws
        // on unboxing in every case.
        int applied = ((Integer) changed).intValue();
        switch (caseIndex) {
            case 0:
                return MarketBoardsKt.section((String) subject, (W1.e_2) scope, index, composer, applied);
            case 1:
                return MarketsKitKt.themedContent((W1.c_2) subject, (W1.e_2) scope, index, composer, applied);
            case 2:
                return MarketsKitKt.keyedContent((Object[]) subject, (W1.e_2) scope, index, composer, applied);
            case 3:
                return PlotUiKt.actionChip((String) subject, (W1.a_2) scope, index, composer, applied);
            case 4:
                return StrategiesUiKt.tradeRow((PaperTrade) subject, (W1.a_2) scope, index, composer, applied);
            default:
                return StrategyBuilderKt.builderFrame((W1.a_2) subject, (W1.e_2) scope, index, composer, applied);
        }
    }
}
