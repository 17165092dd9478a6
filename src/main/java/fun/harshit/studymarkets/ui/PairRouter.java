/*
 * Wraps one of three composable calls as a Kotlin two-argument function of a composer and an
 * Integer, which are unboxed and passed last. The subject is cast per case, to a Function1, a
 * PaperPos or a Paper.State, and index is forwarded unchanged.
 */
package fun.harshit.studymarkets.ui;

import fun.harshit.studymarkets.data.Paper;
import fun.harshit.studymarkets.data.PaperPos;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/** Composer callback that re-runs the composable picked by {@code caseIndex}. */
public final class PairRouter implements Function2 {
    public final int caseIndex;
    public final Object subject;
    public final int index;

    public PairRouter(Object subject, int index, int caseIndex) {
        this.caseIndex = caseIndex;
        this.subject = subject;
        this.index = index;
    }

    @Override
    public final Object invoke(Object composerArg, Object changed) {
        Composer composer = (Composer) composerArg;
        // A null or non-Integer second argument fails here, before any case is chosen.
        int intValue = ((Integer) changed).intValue();
        switch (caseIndex) {
            case 0:
                return MarketBoardsKt.symbolRow((Function1) subject, index, composer, intValue);
            case 1:
                return StrategiesUiKt.positionRow((PaperPos) subject, index, composer, intValue);
            default:
                return StrategiesUiKt.summary((Paper.State) subject, index, composer, intValue);
        }
    }
}
