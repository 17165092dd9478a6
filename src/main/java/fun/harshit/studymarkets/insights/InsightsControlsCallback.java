package fun.harshit.studymarkets.insights;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import fun.harshit.studymarkets.ui.ChartControlsKt;

/** Composable content lambda (composer, changed flags) forwarding to the composable selected by {@code kind}. */
public final class InsightsControlsCallback implements Function2 {
    public final int kind;
    public final int changed;
    public final Modifier modifier;
    public final Object tone;
    public final int defaults;
    public final String label;
    public final String text;
    public final boolean emphasis;

    /**
     * This constructor is always kind 0. modifier becomes modifier, the Tone is kept in tone, emphasis
     * goes to emphasis, changed to changed and defaults to defaults.
     */
    public InsightsControlsCallback(String label,
                                    String text,
                                    Modifier modifier,
                                    Tone tone,
                                    boolean emphasis,
                                    int changed,
                                    int defaults) {
        this.kind = 0;
        this.label = label;
        this.text = text;
        this.modifier = modifier;
        this.tone = tone;
        this.emphasis = emphasis;
        this.changed = changed;
        this.defaults = defaults;
    }

    /**
     * This constructor is always kind 1. Here tone holds a Function0 callback instead of a Tone, and
     * because invoke casts tone according to kind, the two constructors cannot be mixed.
     */
    public InsightsControlsCallback(String label,
                                    boolean selected,
                                    Function0 onClick,
                                    Modifier modifier,
                                    String description,
                                    int changed,
                                    int defaults) {
        this.kind = 1;
        this.label = label;
        this.emphasis = selected;
        this.tone = onClick;
        this.modifier = modifier;
        this.text = description;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        int flags = ((Integer) p2).intValue();
        switch (kind) {
            case 0:
                return InsightsEventsKt.invokeFigCell(
                        label, text, modifier, (Tone) tone, emphasis, changed, defaults,
                        composer, flags);
            default:
                // The argument order differs from kind 0: emphasis comes second and text fifth.
                return ChartControlsKt.chip(
                        label, emphasis, (Function0) tone, modifier, text, changed, defaults,
                        composer, flags);
        }
    }
}
