package fun.harshit.studymarkets.ui;

/**
 * Carries ten captured values for the rule builder. The same fields feed all three handlers, but
 * the expected type of source depends on kind.
 */
public final class RuleLambda implements W1.a_2 {

    public final int kind;
    public final L.j0 valueI;
    public final V.x_2 valueE;
    public final L.j0 valueJ;
    public final L.j0 valueL;
    public final Object source;
    public final L.j0 stateD;
    public final L.j0 valueG;
    public final L.j0 valueH;
    public final L.j0 valueK;
    public final V.x_2 valueF;

    /**
     * Meant for kind 0 or 1, where source is cast to W1.f_2. Any other kind reaches the default
     * branch, which casts source to String and throws ClassCastException.
     */
    public RuleLambda(final W1.f_2 source, final L.j0 stateD, V.x_2 valueE, final V.x_2 valueF, final L.j0 valueG, final L.j0 valueH, final L.j0 valueI, final L.j0 valueJ, final L.j0 valueK, final L.j0 valueL, int kind) {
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
    public RuleLambda(final String source, V.x_2 valueE, final V.x_2 valueF, final L.j0 stateD, final L.j0 valueG, final L.j0 valueH, final L.j0 valueI, final L.j0 valueJ, final L.j0 valueK, final L.j0 valueL) {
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
                return RuleBuilderKt$RuleBuilder$2$1$1$2.onPrimaryAction((W1.f_2)source, stateD, valueE, valueF, valueG, valueH, valueI, valueJ, valueK, valueL);
            }
            case 1: {
                return RuleBuilderKt$RuleBuilder$2$1$1$2.onSecondaryAction((W1.f_2)source, stateD, valueE, valueF, valueG, valueH, valueI, valueJ, valueK, valueL);
            }
            default: {
                return RuleBuilderKt$RuleBuilder$2$1$1$1$1$2$3.handleRule((String)source, valueE, valueF, stateD, valueG, valueH, valueI, valueJ, valueK, valueL);
            }
        }
    }
}
