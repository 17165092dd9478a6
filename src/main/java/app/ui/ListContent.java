/*
 * Restartable composable body that captures every argument of one Controls.Dropdown call and
 * replays it when Compose invokes it with a composer. The captured values are fixed at
 * construction, so each replay uses the same list, callbacks and text.
 */
package app.ui;

import java.util.List;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ListContent implements Function2 {
    public final String title;
    public final String subtitle;
    public final List items;
    public final Function1 onSelect;
    public final Modifier modifier;
    public final Function1 format;
    public final boolean enabled;
    public final String label;
    public final String description;
    /**
     * Bit masks captured from the original call. changed is adjusted before use, while defaults
     * passes through untouched.
     */
    public final int changed;
    public final int defaults;

    /**
     * Arguments arrive in the same order in which they are later handed to Controls.Dropdown, with
     * the composer and the two masks appended last.
     */
    public ListContent(String title, String subtitle, List items, Function1 onSelect, Modifier modifier, Function1 format, boolean enabled, String label, String description, int changed, int defaults) {
        this.title = title;
        this.subtitle = subtitle;
        this.items = items;
        this.onSelect = onSelect;
        this.modifier = modifier;
        this.format = format;
        this.enabled = enabled;
        this.label = label;
        this.description = description;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        // A non-Composer first argument throws ClassCastException here, before any drawing
        // happens.
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).getClass();
        // The incoming int is only null-checked. The main changed value is the stored flags with
        // bit 0 forced on, while defaults is forwarded unchanged as the trailing argument.
        int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        Controls.Dropdown(this.title, this.subtitle, this.items, this.onSelect, this.modifier, this.format, this.enabled, this.label, this.description, composer, updatedFlags, this.defaults);
        return Unit.INSTANCE;
    }
}
