package app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class PaddedContent implements Function2 {
    public final int kind;
    public final Modifier style;
    public final float size;
    public final int tint;
    public final float offset;
    public final Function2 brush;
    public final int flags;

    public PaddedContent(int kind, Modifier style, float size, int tint, float offset, Function2 brush, int flags) {
        this.kind = kind;
        this.style = style;
        this.size = size;
        this.tint = tint;
        this.offset = offset;
        this.brush = brush;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The incoming int is only null-checked. The value handed on is rebuilt from the stored
        // flags with bit 0 forced on, for example flags 6 gives updateChangedFlags(7).
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        int changed = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
        Decorations.Decoration(kind, style, size, tint, offset, brush, composer, changed);
        return Unit.INSTANCE;
    }
}
