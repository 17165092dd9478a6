package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

/**
 * Carries ten captured values for the rule builder. The same fields feed all three handlers, but
 * the expected type of source depends on kind.
 */
public final class RuleLambda implements Function0 {

    public final int kind;
    public final MutableState valueI;
    public final SnapshotStateList valueE;
    public final MutableState valueJ;
    public final MutableState valueL;
    public final Object source;
    public final MutableState stateD;
    public final MutableState valueG;
    public final MutableState valueH;
    public final MutableState valueK;
    public final SnapshotStateList valueF;

    /**
     * Meant for kind 0 or 1, where source is cast to Function3. Any other kind reaches the default
     * branch, which casts source to String and throws ClassCastException.
     */
    public RuleLambda(final Function3 source, final MutableState stateD, SnapshotStateList valueE, final SnapshotStateList valueF, final MutableState valueG, final MutableState valueH, final MutableState valueI, final MutableState valueJ, final MutableState valueK, final MutableState valueL, int kind) {
        this.kind = kind;
        this.valueI = valueI;
        this.valueE = valueE;
        this.valueJ = valueJ;
        this.valueL = valueL;
        this.source = source;
        this.stateD = stateD;
        this.valueG = valueG;
        this.valueH = valueH;
        this.valueK = valueK;
        this.valueF = valueF;
    }

    /**
     * Always kind 2, which runs the default branch with source as a String. Note that stateD comes
     * fourth here but second in the other constructor.
     */
    public RuleLambda(final String source, SnapshotStateList valueE, final SnapshotStateList valueF, final MutableState stateD, final MutableState valueG, final MutableState valueH, final MutableState valueI, final MutableState valueJ, final MutableState valueK, final MutableState valueL) {
        this.kind = 2;
        this.valueI = valueI;
        this.valueE = valueE;
        this.valueJ = valueJ;
        this.valueL = valueL;
        this.source = source;
        this.stateD = stateD;
        this.valueG = valueG;
        this.valueH = valueH;
        this.valueK = valueK;
        this.valueF = valueF;
    }

    @Override
    public final Object invoke() {
        // Kind 0 and kind 1 pass the same arguments in the same order and differ only in the
        // handler they call.
        switch (kind) {
            case 0: {
                return RuleBuilderKt.runRules((Function3)source, stateD, valueE, valueF, valueG, valueH, valueI, valueJ, valueK, valueL);
            }
            case 1: {
                return RuleBuilderKt.useRulesInBacktest((Function3)source, stateD, valueE, valueF, valueG, valueH, valueI, valueJ, valueK, valueL);
            }
            default: {
                return RuleBuilderKt.handleRule((String)source, valueE, valueF, stateD, valueG, valueH, valueI, valueJ, valueK, valueL);
            }
        }
    }
}
