package fun.harshit.studymarkets.sync;

import android.app.Application;
import kotlin.jvm.functions.Function0;

/**
 * Each invoke repeats the factory call, and nothing is cached here.
 */
public final class SyncTask implements Function0 {
    // Selects which factory invoke() forwards to.
    public final int variant;
    public final Object $ctx;

    public SyncTask(Object obj, int i) {
        this.variant = i;
        this.$ctx = obj;
    }

    @Override // Function0
    public final Object invoke() {
        // Variant 0 needs an Application in $ctx, and any other variant a Function0.
        switch (this.variant) {
            case 0:
                return MarketsIngest.forApplication((Application) this.$ctx);
            default:
                return SyncEngine.fromProvider((Function0) this.$ctx);
        }
    }
}
