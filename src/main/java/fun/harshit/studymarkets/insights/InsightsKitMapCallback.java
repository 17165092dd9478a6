package fun.harshit.studymarkets.insights;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import kotlin.jvm.functions.Function2;

import java.util.Map;

/** Composable content lambda (composer, changed flags) forwarding to the composable selected by {@code kind}. */
public final class InsightsKitMapCallback implements Function2 {
    public final int kind;
    public final Modifier query;
    public final int marker;
    public final int width;
    public final int height;
    public final Map values;

    /**
     * key becomes marker, method becomes width and matcher becomes height. Only kind 0 uses the
     * defaults variant.
     */
    public InsightsKitMapCallback(Map rec,
                                  Modifier series,
                                  int key,
                                  int method,
                                  int matcher,
                                  int kind) {
        this.kind = kind;
        this.values = rec;
        this.query = series;
        this.marker = key;
        this.width = method;
        this.height = matcher;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        int changed = ((Integer) p2).intValue();
        switch (kind) {
            case 0:
                return InsightsKitKt.reactionGridWithDefaults(
                        values, query, marker, width, height, composer, changed);
            default:
                // Every kind other than 0, negatives included, calls reactionGrid with the same
                // arguments as the defaults variant.
                return InsightsKitKt.reactionGrid(values, query, marker, width, height, composer, changed);
        }
    }
}
