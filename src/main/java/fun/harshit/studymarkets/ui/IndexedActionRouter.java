package fun.harshit.studymarkets.ui;

/** No-argument callback acting on one index of a captured list; {@code caseIndex} picks the lambda. */
public final class IndexedActionRouter implements W1.a_2 {
    public final int caseIndex;
    public final V.x_2 source;
    public final int index;

    public IndexedActionRouter(V.x_2 source, int index, int caseIndex) {
        this.caseIndex = caseIndex;
        this.source = source;
        this.index = index;
    }

    @Override
    public final Object invoke() {
        // index is fixed when the object is built. Case 0 removes a rule and every other value
        // removes an alert, both at that index of source.
        switch (caseIndex) {
            case 0:
                return BacktestUiKt$BacktestTab$setupBlock$1$1.removeRule(source, index);
            default:
                return MarketAlertsKt$MarketAlertsDialog$5.removeAlert(source, index);
        }
    }
}
