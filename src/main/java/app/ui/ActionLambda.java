package app.ui;

/**
 * Holds the arguments for calling TextBuilder.selectionIndicator again. The second invoke argument
 * is only unboxed, so a null throws NullPointerException.
 */
public final class ActionLambda implements W1.e_2 {

    public final boolean checked;

    public final X.q_2 modifier;

    public final boolean enabled;

    public final int changed;

    public ActionLambda(boolean checked, X.q_2 modifier, boolean enabled, int changed) {
        this.checked = checked;
        this.modifier = modifier;
        this.enabled = enabled;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        L.m_2 composer = (L.m_2) obj;
        ((Integer) obj2).getClass();
        // The low bit of changed is set before it is passed on.
        int updatedFlags = L.d_2.a0(this.changed | 1);
        X.q_2 modifier = this.modifier;
        boolean enabled = this.enabled;
        TextBuilder.selectionIndicator(this.checked, modifier, enabled, composer, updatedFlags);
        return J1.H_2.a;
    }
}
