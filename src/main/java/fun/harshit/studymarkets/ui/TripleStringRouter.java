/*
 * Forwards either a String or a PDash to a PlotUiKt handler, together with the same three captured
 * states each time. Case 0 expects a String and calls setKind; any other caseIndex expects a PDash
 * and calls openDash.
 */
package fun.harshit.studymarkets.ui;

import fun.harshit.studymarkets.data.PDash;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function1;

/** One-argument callback over three captured states; {@code caseIndex} picks the lambda that runs. */
public final class TripleStringRouter implements Function1 {
    public final int caseIndex;
    public final MutableState first;
    public final MutableState second;
    public final MutableState third;

    public TripleStringRouter(MutableState first, MutableState second, MutableState third, int caseIndex) {
        this.caseIndex = caseIndex;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke(Object source) {
        switch (caseIndex) {
            case 0:
                {
                    String text = (String) source;
                    return PlotUiKt.setKind(first, second, third, text);
                }
            default:
                {
                    // The cast sits inside the branch, so passing a String with a nonzero
                    // caseIndex throws ClassCastException.
                    PDash dash = (PDash) source;
                    return PlotUiKt.openDash(first, second, third, dash);
                }
        }
    }
}
