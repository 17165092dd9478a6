package `fun`.harshit.studymarkets.data

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/** The executor and threads that re-read the sources of a live dashboard. */
object PlotStreams {
    private val count = AtomicInteger()

    /** Made on first use, by DataSupplier's factory. */
    @Suppress("UNCHECKED_CAST")
    val executor: ScheduledExecutorService by lazy(DataSupplier(4) as () -> ScheduledExecutorService)

    @JvmStatic fun createExecutor(): ScheduledExecutorService = Executors.newScheduledThreadPool(2, PlotStreamThreadFactory())

    @JvmStatic fun newStreamThread(runnable: Runnable): Thread = Thread(runnable, "plot-stream-${count.incrementAndGet()}").apply { isDaemon = true }

    /** Runs [tick] every [seconds] on a stream thread until the handle is cancelled. */
    fun every(seconds: Long, tick: () -> Unit): ScheduledFuture<*> = executor.scheduleWithFixedDelay(tick, seconds, seconds, TimeUnit.SECONDS)
}
