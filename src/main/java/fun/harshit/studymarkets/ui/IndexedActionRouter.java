package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.snapshots.SnapshotStateList;
import kotlin.jvm.functions.Function0;

/** No-argument callback acting on one index of a captured list; {@code caseIndex} picks the lambda. */
public final class IndexedActionRouter implements Function0 {
    public final int caseIndex;
    public final SnapshotStateList list;
    public final int index;

    public IndexedActionRouter(SnapshotStateList list, int index, int caseIndex) {
        this.caseIndex = caseIndex;
        this.list = list;
        this.index = index;
    }

    @Override
    public final Object invoke() {
        // index is fixed when the object is built. Case 0 removes a rule and every other value
        // removes an alert, both at that index of list.
        switch (caseIndex) {
            case 0:
                return BacktestUiKt.removeRule(list, index);
            default:
                return MarketAlertsKt.removeAlert(list, index);
        }
    }
}
