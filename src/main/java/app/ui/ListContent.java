package app.ui;

import java.util.List;

public final class ListContent implements W1.e_2 {
    public final String title;
    public final String subtitle;
    public final List items;
    public final W1.c_2 onSelect;
    public final X.q_2 style;
    public final W1.c_2 onDismiss;
    public final boolean enabled;
    public final String label;
    public final String description;
    public final int flags;
    public final int extraFlags;

    public ListContent(String title, String subtitle, List items, W1.c_2 onSelect, X.q_2 style, W1.c_2 onDismiss, boolean enabled, String label, String description, int flags, int extraFlags) {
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
        L.m_2 composer = (L.m_2) obj;
        ((Integer) obj2).getClass();
        // The incoming int is only null-checked. The main changed value is the stored flags with
        // bit 0 forced on, while extraFlags is forwarded unchanged as the trailing argument.
        int changed = L.d_2.a0(this.flags | 1);
        String str = this.description;
        int extra = this.extraFlags;
        Controls.Dropdown(this.title, this.subtitle, this.items, this.onSelect, this.style, this.onDismiss, this.enabled, this.label, str, composer, changed, extra);
        return J1.H_2.a;
    }
}
