package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function2;

/**
 * value is cast to String for every kind, so it must hold one.
 */
public final class PlotStringFn implements Function2 {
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
        Composer c;
        switch (kind) {
            case 0:
                c = (Composer) p0;
                idx = (Integer) p1;
                int changed = idx;
                return PlotUiKt.labelTextRestart((String) this.value, this.size, this.index, c, changed);
            default:
                c = (Composer) p0;
                idx = (Integer) p1;
                changed = idx;
                return PlotUiKt.captionTextRestart((String) this.value, this.size, this.index, c, changed);
        }
    }
}
