/*
 * Supplies executor threads by delegating each newThread request, with its Runnable, to
 * SyncEngine.createThread.
 */
package fun.harshit.studymarkets.sync;

import java.util.concurrent.ThreadFactory;

public final class SyncThreadFactory implements ThreadFactory {
    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        return SyncEngine.createThread(runnable);
    }
}
