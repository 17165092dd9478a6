/*
 * Wraps a reaction-grid composable call as a Function2 content lambda. Every argument except the
 * composer and the per-call flags is held in fields set at construction. invoke unboxes the flags,
 * and kind then picks between the defaults variant and the plain variant. Both variants receive
 * the fields in the same order.
 */
package fun.harshit.studymarkets.insights;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import kotlin.jvm.functions.Function2;

import java.util.Map;

/** Composable content lambda (composer, changed flags) forwarding to the composable selected by {@code kind}. */
public final class InsightsKitMapCallback implements Function2 {
    public final int kind;
    public final Modifier modifier;
    public final int columns;
    /**
     * This is the caller's own changed value. It is passed along with, not replaced by, the flags
     * that p2 supplies on each call.
     */
    public final int changed;
    public final int defaults;
    public final Map reactions;

    /**
     * columns becomes columns, changed becomes changed and defaults becomes defaults. Only kind 0 uses the
     * defaults variant.
     */
    public InsightsKitMapCallback(Map reactions,
                                  Modifier modifier,
                                  int columns,
                                  int changed,
                                  int defaults,
                                  int kind) {
        this.kind = kind;
        this.reactions = reactions;
        this.modifier = modifier;
        this.columns = columns;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        // Unboxing throws NullPointerException if p2 is null.
        int flags = ((Integer) p2).intValue();
        switch (kind) {
            case 0:
                return InsightsKitKt.reactionGridWithDefaults(
                        reactions, modifier, columns, changed, defaults, composer, flags);
            default:
                return InsightsKitKt.reactionGrid(reactions, modifier, columns, changed, defaults, composer, flags);
        }
    }
}
