package fun.harshit.studymarkets.ui;

import H1.E2;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;

public final class StrategyLambda implements Function0 {

    public final int kind;
    public final MutableState context;
    public final E2 target;
    public final MutableState id;

    public StrategyLambda(E2 target, final MutableState context, final MutableState id, int kind) {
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
                return StrategiesUiKt.onPrimaryAction((E2)target, (MutableState)context, id);
            }
            default: {
                return StrategiesUiKt.onSecondaryAction((E2)target, (MutableState)context, id);
            }
        }
    }
}
