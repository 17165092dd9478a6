/*
 * Restartable composable body that replays one Decorations.Decoration call with captured
 * arguments. Only the composer comes from the caller, and the change mask is rebuilt from the
 * stored flags.
 */
package app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class PaddedContent implements Function2 {
    public final int kind;
    public final Modifier modifier;
    public final float size;
    public final int tint;
    public final float offset;
    public final Function2 content;
    public final int changed;

    /**
     * Parameter order mirrors the Decoration call, with kind first and the nested content lambda
     * just before the mask.
     */
    public PaddedContent(int kind, Modifier modifier, float size, int tint, float offset, Function2 content, int changed) {
        this.kind = kind;
        this.modifier = modifier;
        this.size = size;
        this.tint = tint;
        this.offset = offset;
        this.content = content;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        // The incoming int is only null-checked. The value handed on is rebuilt from the stored
        // flags with bit 0 forced on, for example changed 6 gives updateChangedFlags(7).
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).getClass();
        int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        // The nested content lambda is passed through as-is, so Decoration decides when it runs.
        Decorations.Decoration(kind, modifier, size, tint, offset, content, composer, updatedFlags);
        return Unit.INSTANCE;
    }
}
