package fun.harshit.studymarkets.sync;

import android.app.Application;
import kotlin.jvm.functions.Function0;

/**
 * Each invoke repeats the factory call, and nothing is cached here.
 */
public final class SyncTask implements Function0 {
    // Selects which factory invoke() forwards to.
    public final int variant;
    public final Object source;

    public SyncTask(Object source, int variant) {
        this.variant = variant;
        this.source = source;
    }

    @Override // Function0
    public final Object invoke() {
        // Variant 0 needs an Application in source, and any other variant a Function0.
        switch (this.variant) {
            case 0:
                return MarketsIngest.forApplication((Application) this.source);
            default:
                return SyncEngine.fromProvider((Function0) this.source);
        }
    }
}
