package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import kotlin.jvm.functions.Function0;

public final class IndexedLambda implements Function0 {

    public final int kind;
    public final Object context;
    public final Object target;
    public final int index;

    /**
     * For kind 0, target must be Saved and context a MutableState. For any other kind, target must be
     * SnapshotStateList and context a Rule. Both are cast only when invoke runs.
     */
    public IndexedLambda(final Object target, final int index, final int kind, final Object context) {
        this.kind = kind;
        this.target = target;
        this.index = index;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                return BacktestUiKt.toggleSavedRow((Saved)target, index, (MutableState)context);
            }
            default: {
                return RuleBuilderKt.handleRuleAt((SnapshotStateList)target, index, (Rule)context);
            }
        }
    }
}
