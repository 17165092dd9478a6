/*
 * Turns one of two strategy dialog actions into a no-argument callback that shares a toaster and
 * two MutableState values.
 */
package fun.harshit.studymarkets.ui;

import app.ui.Toaster;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;

public final class StrategyLambda implements Function0 {

    public final int kind;
    public final MutableState dialog;
    public final Toaster toaster;
    public final MutableState open;

    public StrategyLambda(Toaster toaster, final MutableState dialog, final MutableState open, int kind) {
        this.kind = kind;
        this.dialog = dialog;
        this.toaster = toaster;
        this.open = open;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                return StrategiesUiKt.openGoLiveDialog(toaster, dialog, open);
            }
            // Any kind other than 0, not only 1, calls openKillDialog with the same three
            // arguments.
            default: {
                return StrategiesUiKt.openKillDialog(toaster, dialog, open);
            }
        }
    }
}
