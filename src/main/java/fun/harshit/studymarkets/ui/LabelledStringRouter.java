package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function1;

/** Text callback carrying a captured state and label; {@code caseIndex} picks the lambda that runs. */
public final class LabelledStringRouter implements Function1 {
    public final int caseIndex;
    public final String label;
    public final MutableState owner;

    /**
     * The arguments come in the order owner, caseIndex, label. Every case calls with owner, then
     * the fixed label, then the incoming text.
     */
    public LabelledStringRouter(MutableState owner, int caseIndex, String label) {
        this.caseIndex = caseIndex;
        this.label = label;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object source) {
        int caseIndex = this.caseIndex;
        // The argument is cast once before the switch, so a non-String argument throws in every
        // case.
        String value = (String) source;
        switch (caseIndex) {
            case 0:
                {
                    String str = this.label;
                    return BacktestUiKt.setParam(owner, str, value);
                }
            case 1:
                {
                    String str = this.label;
                    return PlotUiKt.setOption(owner, str, value);
                }
            default:
                {
                    String str = this.label;
                    return RuleBuilderKt.setParam(owner, str, value);
                }
        }
    }
}
