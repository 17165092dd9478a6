/*
 * Captures every argument of one Components.inputField call, including the clear callback and a
 * trailing composable, and replays them against whichever Composer it is invoked with.
 */
package app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class InputFieldLambda implements Function2 {

    public final String label;

    public final String value;

    public final Modifier modifier;

    public final String placeholder;

    public final String supportingText;

    public final Function0 onClear;

    /**
     * A composable slot with the same Composer-and-mask shape as this class, forwarded untouched
     * to the field.
     */
    public final Function2 trailingContent;

    public final int changed;

    public InputFieldLambda(String label, String value, Modifier modifier, String placeholder, String supportingText, Function0 onClear, Function2 trailingContent, int changed) {
        this.label = label;
        this.value = value;
        this.modifier = modifier;
        this.placeholder = placeholder;
        this.supportingText = supportingText;
        this.onClear = onClear;
        this.trailingContent = trailingContent;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).intValue();
        // The mask comes from the captured value with bit 0 forced on; the incoming integer is
        // only unboxed, so a non-Integer argument fails with a cast error here.
        int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        Components.inputField(this.label, this.value, modifier, this.placeholder, supportingText, onClear, trailingContent, composer, updatedFlags);
        return Unit.INSTANCE;
    }
}
