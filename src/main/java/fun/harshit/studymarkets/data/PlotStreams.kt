package `fun`.harshit.studymarkets.data

import java.util.concurrent.ScheduledExecutorService

/** The executor and threads that re-read live sources. */
object PlotStreams {
    @JvmStatic fun createExecutor(): ScheduledExecutorService = TODO("#11")

    @JvmStatic fun newStreamThread(runnable: Runnable): Thread = TODO("#11")
}
