/*
 * Zero-argument callback that holds one captured object and calls one of eight handlers on it,
 * chosen by kind. The object is stored as Object and cast only when invoke runs, so the creator
 * must match the target's type to the kind or invoke throws ClassCastException.
 */
package fun.harshit.studymarkets.ui;

import android.content.Context;

import java.util.List;

import androidx.activity.compose.ManagedActivityResultLauncher;
import androidx.compose.material3.pulltorefresh.PullToRefreshState;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScope;

public final class SingleArgCallable implements Function0 {
    public final int kind;
    /**
     * Must be a SnapshotStateList, Function0, PullToRefreshState, ManagedActivityResultLauncher,
     * Context, String or List for kinds 0 to 6 in that order. Kind 7 or any other value needs a
     * CoroutineScope.
     */
    public final Object target;

    public SingleArgCallable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return BacktestUiKt.clearList((SnapshotStateList) this.target);
            case 1:
                return MarketAlertsKt.dismiss((Function0) this.target);
            case 2:
                return MarketsKitKt.pulledPastThreshold((PullToRefreshState) this.target);
            case 3:
                return SettingsUiKt.launchBackup((ManagedActivityResultLauncher) this.target);
            case 4:
                return SettingsUiKt.openKeel((Context) this.target);
            case 5:
                return StrategiesUiKt.labelFor((String) this.target);
            case 6:
                return StrategiesUiKt.summarize((List) this.target);
            default:
                return StrategiesUiKt.launchWith((CoroutineScope) this.target);
        }
    }
}
