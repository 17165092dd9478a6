package fun.harshit.studymarkets.insights;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import kotlin.jvm.functions.Function2;

import java.util.List;

/** Composable content lambda (composer, changed flags) forwarding to the composable selected by {@code kind}. */
public final class InsightsKitCallback implements Function2 {
    public final int kind;
    public final int defaults;
    public final int changed;
    public final List series;
    public final Modifier modifier;
    public final String description;

    /**
     * kind supplies kind, changed goes to changed and defaults to defaults. Any kind above 1, or a
     * negative kind, runs sparklineWithDefaults.
     */
    public InsightsKitCallback(List series,
                               Modifier modifier,
                               String description,
                               int changed,
                               int defaults,
                               int kind) {
        this.kind = kind;
        this.series = series;
        this.modifier = modifier;
        this.description = description;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        int flags = ((Integer) p2).intValue();
        // All three bodies take the same arguments in the same order, so kind alone decides which
        // chart is drawn.
        switch (kind) {
            case 0:
                return InsightsKitKt.studyChart(series, modifier, description, changed, defaults, composer, flags);
            case 1:
                return InsightsKitKt.sparkline(series, modifier, description, changed, defaults, composer, flags);
            default:
                return InsightsKitKt.sparklineWithDefaults(series, modifier, description, changed, defaults, composer, flags);
        }
    }
}
