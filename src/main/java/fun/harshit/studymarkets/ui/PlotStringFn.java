/*
 * Renders a text value at a given size and with given flags. Kind 0 uses the label renderer and
 * any other kind uses the caption renderer, with the Composer and int taken from each call.
 */
package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function2;

/**
 * text is cast to String for every kind, so it must hold one.
 */
public final class PlotStringFn implements Function2 {
    public final int kind;
    public final Object text;
    public final float size;
    public final int flags;

    public PlotStringFn(Object text, float size, int flags, int kind) {
        this.kind = kind;
        this.text = text;
        this.size = size;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        Integer boxed;
        Composer composer;
        switch (kind) {
            case 0:
                composer = (Composer) p0;
                boxed = (Integer) p1;
                // Unboxing a null second argument throws NullPointerException. The default case
                // assigns this same variable before it uses it.
                int changed = boxed;
                return PlotUiKt.labelTextRestart((String) this.text, this.size, this.flags, composer, changed);
            default:
                composer = (Composer) p0;
                boxed = (Integer) p1;
                changed = boxed;
                return PlotUiKt.captionTextRestart((String) this.text, this.size, this.flags, composer, changed);
        }
    }
}
