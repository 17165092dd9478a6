package app.ui;

public final class PaddedContent implements W1.e_2 {
    public final int kind;
    public final X.q_2 style;
    public final float size;
    public final int tint;
    public final float offset;
    public final T.b_2 brush;
    public final int flags;

    public PaddedContent(int kind, X.q_2 style, float size, int tint, float offset, T.b_2 brush, int flags) {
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
        // flags with bit 0 forced on, for example flags 6 gives a0(7).
        L.m_2 composer = (L.m_2) obj;
        ((Integer) obj2).getClass();
        int changed = L.d_2.a0(this.flags | 1);
        Decorations.Decoration(kind, style, size, tint, offset, brush, composer, changed);
        return J1.H_2.a;
    }
}
