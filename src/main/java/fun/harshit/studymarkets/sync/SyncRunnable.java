package fun.harshit.studymarkets.sync;

import java.util.List;

public final class SyncRunnable implements Runnable {
    // 0 saves a single record, anything else a list of them.
    public final int variant;
    public final Object records;

    /**
     * records must be a SyncRec for variant 0 and a List otherwise. A mismatch throws inside run, on
     * whichever thread executes it.
     */
    public SyncRunnable(Object records, int variant) {
        this.variant = variant;
        this.records = records;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.variant) {
            case 0:
                SyncEngine.save((SyncRec) this.records);
                return;
            default:
                SyncEngine.saveAll((List) this.records);
                return;
        }
    }
}
