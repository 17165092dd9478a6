package fun.harshit.studymarkets.insights;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function2;

import fun.harshit.studymarkets.ui.StrategiesUiKt;

/** Composable content lambda (composer, changed flags) forwarding to the composable selected by {@code kind}. */
public final class InsightsStrategyCallback implements Function2 {
    public final int kind;
    public final int stable;
    public final long bar;
    public final String str;

    /**
     * separatorIndex supplies kind, so this constructor can select any body, and value is stored
     * in stable.
     */
    public InsightsStrategyCallback(int value,
                                    int separatorIndex,
                                    long k,
                                    String ema20) {
        this.kind = separatorIndex;
        bar = k;
        str = ema20;
        stable = value;
    }

    /**
     * Always kind 2, which reaches coloredTile, as does any kind other than 0 and 1.
     */
    public InsightsStrategyCallback(int stable, String str, long bar) {
        this.kind = 2;
        this.str = str;
        this.bar = bar;
        this.stable = stable;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        int changed = ((Integer) p2).intValue();
        switch (kind) {
            case 0:
                // Every body takes bar and str before stable, which is the reverse of the
                // constructors' order.
                return InsightsEventsKt.invokeLegendDot(
                        bar, str, stable, composer, changed);
            case 1:
                return StrategiesUiKt.coloredLabel(bar, str, stable, composer, changed);
            default:
                return StrategiesUiKt.coloredTile(bar, str, stable, composer, changed);
        }
    }
}
