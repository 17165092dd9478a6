package app.ui;

/**
 * Holds every argument for calling Components.inputField again. The second invoke argument is only
 * unboxed, so a null throws NullPointerException.
 */
public final class InputFieldLambda implements W1.e_2 {

    public final String label;

    public final String value;

    public final X.q_2 modifier;

    public final String placeholder;

    public final String supportingText;

    public final W1.a_2 onClear;

    public final W1.e_2 trailingContent;

    public final int changed;

    public InputFieldLambda(String label, String value, X.q_2 modifier, String placeholder, String supportingText, W1.a_2 onClear, W1.e_2 trailingContent, int changed) {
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
    public final Object invoke(Object obj, Object obj2) {
        L.m_2 composer = (L.m_2) obj;
        ((Integer) obj2).intValue();
        // The low bit of changed is set before the call. All other captured values pass through
        // unchanged.
        int updatedFlags = L.d_2.a0(this.changed | 1);
        X.q_2 modifier = this.modifier;
        String supportingText = this.supportingText;
        W1.a_2 onClear = this.onClear;
        W1.e_2 trailingContent = this.trailingContent;
        Components.inputField(this.label, this.value, modifier, this.placeholder, supportingText, onClear, trailingContent, composer, updatedFlags);
        return J1.H_2.a;
    }
}
