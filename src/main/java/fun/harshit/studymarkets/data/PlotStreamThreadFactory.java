/*
 * Adapts PlotStreams.newStreamThread to ThreadFactory, so an executor gets each of its threads
 * through it.
 */
package fun.harshit.studymarkets.data;

import java.util.concurrent.ThreadFactory;

public final class PlotStreamThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable runnable) {
        return PlotStreams.newStreamThread(runnable);
    }
}
