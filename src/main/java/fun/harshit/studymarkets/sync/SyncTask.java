package fun.harshit.studymarkets.sync;

import android.app.Application;
import functions.ClockSource;

/**
 * Each invoke repeats the factory call, and nothing is cached here.
 */
public final class SyncTask implements ClockSource {
    // Selects which factory invoke() forwards to.
    public final int variant;
    public final Object $ctx;

    public SyncTask(Object obj, int i) {
        this.variant = i;
        this.$ctx = obj;
    }

    @Override // functions.ClockSource
    public final Object invoke() {
        // Variant 0 needs an Application in $ctx, and any other variant a ClockSource.
        switch (this.variant) {
            case 0:
                return MarketsIngest.forApplication((Application) this.$ctx);
            default:
                return SyncEngine.fromProvider((ClockSource) this.$ctx);
        }
    }
}
