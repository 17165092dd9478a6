package app.ui;

/**
 * Holds the arguments for calling Components.button again. The second invoke argument is only
 * unboxed, so a null throws NullPointerException.
 */
public final class ButtonActionLambda implements W1.e_2 {

    public final String label;

    public final W1.a_2 onClick;

    public final boolean enabled;

    public final long color;

    public final X.q_2 modifier;

    public final int changed;

    public ButtonActionLambda(String label, W1.a_2 onClick, boolean enabled, long color, X.q_2 modifier, int changed) {
        this.label = label;
        this.onClick = onClick;
        this.enabled = enabled;
        this.color = color;
        this.modifier = modifier;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        L.m_2 composer = (L.m_2) obj;
        ((Integer) obj2).getClass();
        // The low bit of changed is set before the call.
        int updatedFlags = L.d_2.a0(this.changed | 1);
        long color = this.color;
        X.q_2 modifier = this.modifier;
        Components.button(this.label, this.onClick, this.enabled, color, modifier, composer, updatedFlags);
        return J1.H_2.a;
    }
}
