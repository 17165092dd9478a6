package fun.harshit.studymarkets.ui;

import H1.E2;

public final class StrategyLambda implements W1.a_2 {

    public final int kind;
    public final L.j0 context;
    public final E2 target;
    public final L.j0 id;

    public StrategyLambda(E2 target, final L.j0 context, final L.j0 id, int kind) {
        this.kind = kind;
        this.context = context;
        this.target = target;
        this.id = id;
    }

    @Override
    public final Object invoke() {
        // Kind 0 runs the primary action. Every other value, not only 1, runs the secondary one.
        switch (this.kind) {
            case 0: {
                return StrategiesUiKt.onPrimaryAction((E2)target, (L.j0)context, id);
            }
            default: {
                return StrategiesUiKt.onSecondaryAction((E2)target, (L.j0)context, id);
            }
        }
    }
}
