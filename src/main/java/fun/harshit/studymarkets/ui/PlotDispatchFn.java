package fun.harshit.studymarkets.ui;

/**
 * Two-argument callback whose inner object changes type by kind: X.q_2 for 0, W1.e_2 for 1, String
 * for any other kind.
 */
public final class PlotDispatchFn implements W1.e_2 {
    public final int kind;
    public final int index;
    public final Object inner;
    public final int count;

    /**
     * This constructor accepts any inner object, so a mismatch with kind shows up only as a
     * ClassCastException on invoke.
     */
    public PlotDispatchFn(Object inner, int index, int count, int kind) {
        this.kind = kind;
        this.inner = inner;
        this.index = index;
        this.count = count;
    }

    /**
     * Kind is fixed to 1 here, which matches the W1.e_2 that this constructor takes.
     */
    public PlotDispatchFn(int index, int count, W1.e_2 inner) {
        this.kind = 1;
        this.index = index;
        this.inner = inner;
        this.count = count;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        int kind = this.kind;
        L.m_2 c;
        switch (kind) {
            // changed and idx are declared in this case and reused by the later ones, which assign
            // them before use.
            case 0:
                c = (L.m_2) p0;
                int changed = (Integer) p1;
                int idx = this.index;
                int cnt = this.count;
                return BacktestUiKt.modifierBlockRestart((X.q_2) this.inner, idx, cnt, c, changed);
            case 1:
                c = (L.m_2) p0;
                changed = (Integer) p1;
                return MarketsKt.contentSlotRestart(this.index, (W1.e_2) this.inner, this.count, c, changed);
            default:
                c = (L.m_2) p0;
                changed = (Integer) p1;
                idx = this.index;
                cnt = this.count;
                return PlotUiKt.titledBlockRestart((String) this.inner, idx, cnt, c, changed);
        }
    }
}
