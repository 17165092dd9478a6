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
    public final Modifier style;
    public final Function1 onDismiss;
    public final boolean enabled;
    public final String label;
    public final String description;
    public final int flags;
    public final int extraFlags;

    public ListContent(String title, String subtitle, List items, Function1 onSelect, Modifier style, Function1 onDismiss, boolean enabled, String label, String description, int flags, int extraFlags) {
        this.title = title;
        this.subtitle = subtitle;
        this.items = items;
        this.onSelect = onSelect;
        this.style = style;
        this.onDismiss = onDismiss;
        this.enabled = enabled;
        this.label = label;
        this.description = description;
        this.flags = flags;
        this.extraFlags = extraFlags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // The incoming int is only null-checked. The main changed value is the stored flags with
        // bit 0 forced on, while extraFlags is forwarded unchanged as the trailing argument.
        int changed = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
        String str = this.description;
        int extra = this.extraFlags;
        Controls.Dropdown(this.title, this.subtitle, this.items, this.onSelect, this.style, this.onDismiss, this.enabled, this.label, str, composer, changed, extra);
        return Unit.INSTANCE;
    }
}
