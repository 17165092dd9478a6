package fun.harshit.studymarkets.insights;

import java.util.List;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function2;

/** Composable content lambda (composer, changed flags) forwarding to the composable selected by {@code kind}. */
public final class InsightsTechnicalCallback implements Function2 {
    public final int kind;
    public final int stable;
    public final List items;

    /**
     * ema200 supplies kind, ema50 the stable value and ema20 the list. Kind 3 and above, or a
     * negative kind, selects notesCardAt.
     */
    public InsightsTechnicalCallback(List ema20, int ema50, int ema200) {
        this.kind = ema200;
        this.items = ema20;
        stable = ema50;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        int changed = ((Integer) p2).intValue();
        switch (kind) {
            case 0:
                return InsightsEventsKt.invokeLiveStrip(items, stable, composer, changed);
            case 1:
                return InsightsTechnicalKt.levelsCardAt(items, stable, composer, changed);
            case 2:
                return InsightsTechnicalKt.backtestCardAt(items, stable, composer, changed);
            default:
                return InsightsTechnicalKt.notesCardAt(items, stable, composer, changed);
        }
    }
}
