package fun.harshit.studymarkets.sync;

import java.util.List;

public final class SyncRunnable implements Runnable {
    // 0 saves a single record, anything else a list of them.
    public final int variant;
    public final Object $save;

    /**
     * $save must be a SyncRec for variant 0 and a List otherwise. A mismatch throws inside run, on
     * whichever thread executes it.
     */
    public SyncRunnable(Object obj, int i) {
        this.variant = i;
        this.$save = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.variant;
        Object obj = this.$save;
        switch (i) {
            case 0:
                SyncEngine.save((SyncRec) obj);
                return;
            default:
                SyncEngine.saveAll((List) obj);
                return;
        }
    }
}
