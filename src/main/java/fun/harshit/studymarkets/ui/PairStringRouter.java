/*
 * Forwards a selection to one of two selectStrategy handlers, together with the same two captured
 * states. The argument type depends on caseIndex: case 0 needs a String, and any other value needs
 * a PaperStrategy.
 */
package fun.harshit.studymarkets.ui;

import fun.harshit.studymarkets.data.PaperStrategy;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function1;

/** One-argument callback over two captured states; {@code caseIndex} picks the lambda that runs. */
public final class PairStringRouter implements Function1 {
    public final int caseIndex;
    public final MutableState first;
    public final MutableState second;

    public PairStringRouter(MutableState first, MutableState second, int caseIndex) {
        this.caseIndex = caseIndex;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object source) {
        switch (caseIndex) {
            case 0:
                {
                    // Each case does its own cast, so only the chosen case's type is checked; a
                    // PaperStrategy passed to case 0 throws ClassCastException.
                    String text = (String) source;
                    return BacktestUiKt.selectStrategy(first, second, text);
                }
            default:
                {
                    PaperStrategy strategy = (PaperStrategy) source;
                    return StrategiesUiKt.selectStrategy(first, second, strategy);
                }
        }
    }
}
