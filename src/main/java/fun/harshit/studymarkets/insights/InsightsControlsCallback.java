package fun.harshit.studymarkets.insights;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import fun.harshit.studymarkets.ui.ChartControlsKt;

/** Composable content lambda (composer, changed flags) forwarding to the composable selected by {@code kind}. */
public final class InsightsControlsCallback implements Function2 {
    public final int kind;
    public final int flags;
    public final Modifier modifier;
    public final Object cache;
    public final int each;
    public final String value;
    public final String source;
    public final boolean sc;

    /**
     * This constructor is always kind 0. row becomes modifier, the Tone is kept in cache, interval
     * goes to sc, snapshot to flags and scope to each.
     */
    public InsightsControlsCallback(String value,
                                    String source,
                                    Modifier row,
                                    Tone selected,
                                    boolean interval,
                                    int snapshot,
                                    int scope) {
        this.kind = 0;
        this.value = value;
        this.source = source;
        modifier = row;
        cache = selected;
        this.sc = interval;
        flags = snapshot;
        each = scope;
    }

    /**
     * This constructor is always kind 1. Here cache holds a Function0 callback instead of a Tone, and
     * because invoke casts cache according to kind, the two constructors cannot be mixed.
     */
    public InsightsControlsCallback(String toDouble,
                                    boolean s,
                                    Function0 selected,
                                    Modifier snapshot,
                                    String scope,
                                    int content,
                                    int row) {
        this.kind = 1;
        this.value = toDouble;
        this.sc = s;
        this.cache = selected;
        this.modifier = snapshot;
        this.source = scope;
        this.flags = content;
        this.each = row;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        int changed = ((Integer) p2).intValue();
        switch (kind) {
            case 0:
                return InsightsEventsKt.invokeFigCell(
                        value, source, modifier, (Tone) cache, sc, flags, each,
                        composer, changed);
            default:
                // The argument order differs from kind 0: sc comes second and source fifth.
                return ChartControlsKt.chip(
                        value, sc, (Function0) cache, modifier, source, flags, each,
                        composer, changed);
        }
    }
}
