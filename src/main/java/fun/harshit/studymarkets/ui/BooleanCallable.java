package fun.harshit.studymarkets.ui;

import android.view.View;

import androidx.compose.runtime.snapshots.SnapshotStateList;
import kotlin.jvm.functions.Function0;

/**
 * kind 0 needs target a SnapshotStateList and extra a Saved. Every other kind needs a View and a Function0.
 */
public final class BooleanCallable implements Function0 {
    public final int kind;
    public final boolean checked;
    public final Object target;
    public final Object extra;

    public BooleanCallable(int kind, Object target, Object extra, boolean checked) {
        this.kind = kind;
        this.checked = checked;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return BacktestUiKt.toggleSaved(checked, (SnapshotStateList) target, (Saved) extra);
            // Any non-zero kind reaches onChartToggle. checked is passed through unchanged in both
            // branches.
            default:
                return ChartControlsKt.onChartToggle(checked, (View) target, (Function0) extra);
        }
    }
}
