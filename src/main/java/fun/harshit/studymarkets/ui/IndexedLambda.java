package fun.harshit.studymarkets.ui;

public final class IndexedLambda implements W1.a_2 {

    public final int kind;
    public final Object context;
    public final Object target;
    public final int index;

    /**
     * For kind 0, target must be Saved and context an L.j0. For any other kind, target must be
     * V.x_2 and context a Rule. Both are cast only when invoke runs.
     */
    public IndexedLambda(final Object target, final int index, final int kind, final Object context) {
        this.kind = kind;
        this.target = target;
        this.index = index;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        final int index = this.index;
        final Object target = this.target;
        switch (kind) {
            case 0: {
                return BacktestUiKt$BacktestTab$setupBlock$1$2$1$2.handleSavedAt((Saved)target, index, (L.j0)context);
            }
            default: {
                return RuleBuilderKt$RuleBuilder$2$1$1$1$1$3.handleRuleAt((V.x_2)target, index, (Rule)context);
            }
        }
    }
}
