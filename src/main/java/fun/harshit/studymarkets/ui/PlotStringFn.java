package fun.harshit.studymarkets.ui;

import H1.L1_2;

/**
 * value is cast to String for kinds 0 and 1 and to X.q_2 otherwise, so the kind and the value type
 * must agree.
 */
public final class PlotStringFn implements W1.e_2 {
    public final int kind;
    public final Object value;
    public final float size;
    public final int index;

    public PlotStringFn(Object value, float size, int index, int kind) {
        this.kind = kind;
        this.value = value;
        this.size = size;
        this.index = index;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        int kind = this.kind;
        Integer idx;
        L.m_2 c;
        switch (kind) {
            case 0:
                c = (L.m_2) p0;
                idx = (Integer) p1;
                int changed = idx;
                return PlotUiKt.labelTextRestart((String) this.value, this.size, this.index, c, changed);
            case 1:
                c = (L.m_2) p0;
                idx = (Integer) p1;
                changed = idx;
                return PlotUiKt.captionTextRestart((String) this.value, this.size, this.index, c, changed);
            // This branch ignores the passed flags and derives them from index with the low bit
            // set, so index 4 gives 5 before a0. It returns J1.H_2.a, not the callee's result.
            default:
                c = (L.m_2) p0;
                idx = (Integer) p1;
                // re-run the composable with the updated change flags
                changed = L.d_2.a0(this.index | 1);
                L1_2.k((X.q_2) this.value, this.size, c, changed);
                return J1.H_2.a;
        }
    }
}
