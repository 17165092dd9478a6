/*
 * Holds the arguments of one Components.button call and replays them when invoked with a Composer,
 * so the button can be composed again with the same label, click handler, enabled flag, color and
 * modifier.
 */
package app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ButtonActionLambda implements Function2 {

    public final String label;

    public final Function0 onClick;

    public final boolean enabled;

    /**
     * Color stays a raw long and is handed to Components.button unchanged.
     */
    public final long color;

    public final Modifier modifier;

    public final int changed;

    public ButtonActionLambda(String label, Function0 onClick, boolean enabled, long color, Modifier modifier, int changed) {
        this.label = label;
        this.onClick = onClick;
        this.enabled = enabled;
        this.color = color;
        this.modifier = modifier;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).getClass();
        // Only the captured mask, with bit 0 forced on, reaches the button; the second argument is
        // cast but not used.
        int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        Components.button(this.label, this.onClick, this.enabled, color, modifier, composer, updatedFlags);
        return Unit.INSTANCE;
    }
}
