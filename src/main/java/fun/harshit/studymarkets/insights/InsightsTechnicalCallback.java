package fun.harshit.studymarkets.insights;

import java.util.List;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function2;

/** Composable content lambda (composer, changed flags) forwarding to the composable selected by {@code kind}. */
public final class InsightsTechnicalCallback implements Function2 {
    public final int kind;
    public final int changed;
    public final List items;

    /**
     * kind supplies kind, changed the changed value and items the list. Kind 3 and above, or a
     * negative kind, selects notesCardAt.
     */
    public InsightsTechnicalCallback(List items, int changed, int kind) {
        this.kind = kind;
        this.items = items;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        int flags = ((Integer) p2).intValue();
        switch (kind) {
            case 0:
                return InsightsEventsKt.invokeLiveStrip(items, changed, composer, flags);
            case 1:
                return InsightsTechnicalKt.levelsCardAt(items, changed, composer, flags);
            case 2:
                return InsightsTechnicalKt.backtestCardAt(items, changed, composer, flags);
            default:
                return InsightsTechnicalKt.notesCardAt(items, changed, composer, flags);
        }
    }
}
