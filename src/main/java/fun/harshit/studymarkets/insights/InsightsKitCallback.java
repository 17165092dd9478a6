package fun.harshit.studymarkets.insights;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import kotlin.jvm.functions.Function2;

import java.util.List;

/** Composable content lambda (composer, changed flags) forwarding to the composable selected by {@code kind}. */
public final class InsightsKitCallback implements Function2 {
    public final int kind;
    public final int height;
    public final int width;
    public final List items;
    public final Modifier query;
    public final String label;

    /**
     * time supplies kind, index goes to width and change to height. Any kind above 1, or a
     * negative kind, runs sparklineWithDefaults.
     */
    public InsightsKitCallback(List value,
                               Modifier type,
                               String date,
                               int index,
                               int change,
                               int time) {
        this.kind = time;
        this.items = value;
        this.query = type;
        this.label = date;
        this.width = index;
        this.height = change;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        int changed = ((Integer) p2).intValue();
        // All three bodies take the same arguments in the same order, so kind alone decides which
        // chart is drawn.
        switch (kind) {
            case 0:
                return InsightsKitKt.studyChart(items, query, label, width, height, composer, changed);
            case 1:
                return InsightsKitKt.sparkline(items, query, label, width, height, composer, changed);
            default:
                return InsightsKitKt.sparklineWithDefaults(items, query, label, width, height, composer, changed);
        }
    }
}
