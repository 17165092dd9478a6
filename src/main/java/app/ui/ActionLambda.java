/*
 * Packages a deferred call to TextBuilder.selectionIndicator as a function of a Composer and a
 * change mask, replaying the checked state, modifier and enabled flag captured at construction.
 */
package app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ActionLambda implements Function2 {

    public final boolean checked;

    public final Modifier modifier;

    public final boolean enabled;

    public final int changed;

    public ActionLambda(boolean checked, Modifier modifier, boolean enabled, int changed) {
        this.checked = checked;
        this.modifier = modifier;
        this.enabled = enabled;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).getClass();
        // The captured mask, with bit 0 set, goes through updateChangedFlags; the incoming mask
        // argument is only cast and never read.
        int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        TextBuilder.selectionIndicator(this.checked, modifier, enabled, composer, updatedFlags);
        return Unit.INSTANCE;
    }
}
