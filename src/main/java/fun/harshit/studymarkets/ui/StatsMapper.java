package fun.harshit.studymarkets.ui;

/**
 * One captured holder shared by six handlers. Kind 0 casts value to g0.f_2, kind 1 to d0.e_2, and
 * kind 2 and above to e0.P_2.
 */
public final class StatsMapper implements W1.c_2 {
    public final int kind;
    public final L.m1_2 holder;

    public StatsMapper(L.m1_2 holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                return BacktestUiKt$BacktestTab$setupBlock$1$2$1$1.drawChart(this.holder, (g0.f_2) value);
            case 1:
                return MarketsKitKt$dsPinchPan$2$2$1.onTransform(this.holder, (d0.e_2) value);
            case 2:
                return PlotUiKt$FundingCompare$3$2$2.updateFunding(this.holder, (e0.P_2) value);
            case 3:
                return PlotUiKt$PlotPanelCard$3$2$1$2.updatePanelCard(this.holder, (e0.P_2) value);
            case 4:
                return StrategiesUiKt$StrategyCard$3$2$1$4.updateStrategyCard(this.holder, (e0.P_2) value);
            // Kinds 5 and above, and negatives, land here.
            default:
                return StrategiesUiKt.updateHolder(this.holder, (e0.P_2) value);
        }
    }
}
