package fun.harshit.studymarkets.insights;

import java.util.List;
import java.util.Map;

import W1.c_2;

import t.p_2;

/** One-argument callback over three captured values, forwarding to the lambda body selected by {@code kind}. */
public final class InsightsTechnicalCardCallback implements c_2 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * chartKind supplies kind. The three values are stored in order as first, second and third,
     * and invoke casts them differently for each kind.
     */
    public InsightsTechnicalCardCallback(Object barW,
                                         Object isUp,
                                         Object paner,
                                         int chartKind) {
        this.kind = chartKind;
        this.first = barW;
        this.second = isUp;
        this.third = paner;
    }

    /**
     * Always kind 3, the default. durationDays goes into first, so assetListItems receives the
     * fields as second, third, first.
     */
    public InsightsTechnicalCardCallback(List rowHeightPx,
                                         c_2 selected,
                                         String durationDays) {
        this.kind = 3;
        this.second = rowHeightPx;
        this.third = selected;
        this.first = durationDays;
    }

    @Override
    public final Object invoke(Object p) {
        switch (kind) {
            case 0:
                {
                    C0.A_2 scope = (C0.A_2) p;
                    return InsightsEventsKt$BeatMissCard$2.describeBeatMiss(
                        (String) first, (Double) second, (Double) third, scope);
                }
            case 1:
                {
                    // Kind 1 receives a g0.f_2 draw scope, not the C0.A_2 scope used by kinds 0
                    // and 2.
                    g0.f_2 drawScope = (g0.f_2) p;
                    return InsightsMonthKt$RegimeStrip$1.drawSegments(
                        (List) first,
                        (List) second,
                        (Map) third,
                        drawScope);
                }
            case 2:
                {
                    C0.A_2 scope = (C0.A_2) p;
                    return InsightsTechnicalKt.logReadout(
                        (Candle) first,
                        (ChartData) second,
                        (List) third,
                        scope);
                }
            default:
                {
                    p_2 listScope = (p_2) p;
                    return InsightsTechnicalKt.assetListItems(
                        (List) second, (c_2) third, (String) first, listScope);
                }
        }
    }
}
