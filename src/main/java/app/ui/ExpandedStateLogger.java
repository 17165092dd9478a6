package app.ui;

public final class ExpandedStateLogger implements W1.c_2 {
    public final String label;
    public final W1.c_2 formatter;
    public final String value;
    public final L.j0 expanded;

    public ExpandedStateLogger(W1.c_2 formatter, String label, L.j0 expanded, String value) {
        this.label = label;
        this.formatter = formatter;
        this.value = value;
        this.expanded = expanded;
    }

    @Override
    public final Object invoke(Object obj) {
        C0.A_2 receiver = (C0.A_2) obj;
        // This builds "label, formatted value", so label "Risk" with a formatter result of "Low"
        // gives "Risk, Low". The state text comes from the current value of expanded, which must
        // hold a Boolean.
        Object result = formatter.invoke(value);
        StringBuilder sb = new StringBuilder();
        sb.append(label);
        sb.append(", ");
        sb.append(result);
        C0.y_2.e(sb.toString(), receiver);
        C0.y_2.j(((Boolean) expanded.getValue()).booleanValue() ? "Expanded" : "Collapsed", receiver);
        return J1.H_2.a;
    }
}
