package fun.harshit.studymarkets.ui;

import app.ui.Toaster;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;

public final class StrategyLambda implements Function0 {

    public final int kind;
    public final MutableState context;
    public final Toaster target;
    public final MutableState id;

    public StrategyLambda(Toaster target, final MutableState context, final MutableState id, int kind) {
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
                return StrategiesUiKt.openGoLiveDialog((Toaster)target, (MutableState)context, id);
            }
            default: {
                return StrategiesUiKt.openKillDialog((Toaster)target, (MutableState)context, id);
            }
        }
    }
}
