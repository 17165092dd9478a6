package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import kotlin.jvm.functions.Function2;

/**
 * Two-argument callback whose inner object changes type by kind: Modifier for 0, Function2 for 1, String
 * for any other kind.
 */
public final class PlotDispatchFn implements Function2 {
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
     * Kind is fixed to 1 here, which matches the Function2 that this constructor takes.
     */
    public PlotDispatchFn(int index, int count, Function2 inner) {
        this.kind = 1;
        this.index = index;
        this.inner = inner;
        this.count = count;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        Composer composer;
        switch (kind) {
            // changed is declared in this case and reused by the later ones, which assign it before
            // use.
            case 0:
                composer = (Composer) p0;
                int changed = (Integer) p1;
                return BacktestUiKt.modifierBlockRestart((Modifier) this.inner, this.index, this.count, composer, changed);
            case 1:
                composer = (Composer) p0;
                changed = (Integer) p1;
                return MarketsKt.contentSlotRestart(this.index, (Function2) this.inner, this.count, composer, changed);
            default:
                composer = (Composer) p0;
                changed = (Integer) p1;
                return PlotUiKt.titledBlockRestart((String) this.inner, this.index, this.count, composer, changed);
        }
    }
}
