/*
 * Zero-argument callback that passes one captured Function1 to a toolbar-menu or strategy-tab
 * handler chosen by kind.
 */
package fun.harshit.studymarkets.ui;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ToolbarCallable implements Function0 {
    public final int kind;
    public final Function1 callback;

    public ToolbarCallable(Function1 callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        // Kind 0 calls openToolbarMenu, 1 calls closeToolbarMenu and 2 calls selectTab. Kind 3 or
        // any other value, including negatives, calls resetRange.
        switch (this.kind) {
            case 0:
                return PlotUiKt.openToolbarMenu(this.callback);
            case 1:
                return PlotUiKt.closeToolbarMenu(this.callback);
            case 2:
                return StrategiesUiKt.selectTab(this.callback);
            default:
                return StrategiesUiKt.resetRange(this.callback);
        }
    }
}
