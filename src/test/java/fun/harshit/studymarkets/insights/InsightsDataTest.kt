/*
 * Checks the insights data path end to end. It covers the CachedResource flows from InsightsRepos
 * and InsightsEnv, the analyst's ask, poll and queue in AnalystService, and what each reports when
 * the server is down or has no insights. The server comes from UiDriver.server() before each test
 * and is switched with its down flag. Prices expected of it are read from the candle files under
 * stubs/data, so the checks follow that data. Each store gets its own temporary directory, so no
 * cached result carries over from one test to the next.
 */
package `fun`.harshit.studymarkets.insights

import `fun`.harshit.studymarkets.MarketsEnv
import `fun`.harshit.studymarkets.UiDriver
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.KeelServer
import stubs.candles
import java.io.File
import java.nio.file.Files
import java.time.Instant
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class InsightsDataTest {
    private lateinit var server: KeelServer
    /**
     * Relative to the test's working directory.
     */
    private val data = File("stubs/data")
    private fun temp() = Files.createTempDirectory("insights").toFile()
    /**
     * Collects every result the flow emits and keeps the last one, which comes after any fetch has
     * finished.
     */
    private fun <T> load(r: CachedResource<T>) = runBlocking { r.asFlow(false).toList() }.last()
    /**
     * Gives the close of the last candle dated on or before date, or of the very last candle when
     * date is null, so a date with no candle of its own takes the latest earlier one.
     */
    private fun close(symbol: String, date: String? = null) =
        candles(data, symbol)!!.last { date == null || !it.date.isAfter(LocalDate.parse(date)) }.c
    /**
     * pollMs = 10 keeps job polling short.
     */
    private fun service(dir: File = temp()) = AnalystService(KeelAnalystTransport { null }, AnswerStore { dir }, pollMs = 10)

    @Before
    fun start() {
        server = UiDriver.server().also { it.down = false }
    }

    /**
     * Clears the down flag that tests set, so the next test starts with a server that answers.
     */
    @After
    fun up() {
        server.down = false
        UiDriver.server()
    }

    @Test
    fun everyResourceLoadsForTwoSymbolsAndTwoDates() {
        // A file store in a new directory, so every resource is fetched and none is read from an
        // earlier run; it is cleared again at the end.
        InsightsEnv.storeOverride = FileResultStore(temp())
        val repos = InsightsEnv.repos
        val symbols = load(repos.symbols()).value!!
        assertEquals(listOf("NIFTY50", "RELIANCE", "TCS", "BTCUSD"), symbols.map { it.id })
        assertEquals(listOf("5m", "15m", "1h", "1d"), symbols.last().intervals)

        for (date in listOf("2026-06-15", "2026-12-11")) {
            val overview = load(repos.overview(date)).value!!
            val nifty = overview.groups.flatMap { it.assets }.first { it.symbol == "NIFTY50" }
            // For each date, the overview's last NIFTY50 price must match the close read from the
            // candle file for that date.
            assertEquals(close("NIFTY50", date), nifty.last!!, 0.001)
            assertEquals(date, overview.meta.dataAsOf)
            assertTrue(overview.regime!!.name in listOf("Risk-on", "Risk-off", "Mixed"))
            val events = load(repos.events(date, 7)).value!!
            assertTrue(events.events.isNotEmpty())
            val detail = load(repos.event(events.events.first().id)).value!!
            assertTrue(detail.history.isNotEmpty() && detail.conditional.size == 2)
        }

        for ((symbol, interval) in listOf("NIFTY50" to "1d", "BTCUSD" to "1h")) {
            val chart = load(repos.chart(symbol, interval)).value!!
            // The chart holds as many candles as the file gives when cut to
            // InsightsRoutes.limit(interval), and the EMA 200 line has one slot per candle.
            assertEquals(candles(data, symbol, interval, InsightsRoutes.limit(interval))!!.size, chart.candles.size)
            assertEquals(close(symbol), chart.candles.last().c, 0.01)
            assertEquals(chart.candles.size, chart.indicators.ema200.size)
            assertTrue(chart.indicators.rsi14.last()!! in 0.0..100.0 && chart.indicators.macd != null)
            assertTrue(chart.levels.isNotEmpty() && chart.backtests.size == 3 && chart.recos.isNotEmpty())
        }
        val month = load(repos.month()).value!!
        assertEquals("2026-12-11", month.to)
        assertEquals(4, month.best.size + month.worst.size)
        InsightsEnv.storeOverride = null
    }

    @Test
    fun cacheServesWithinItsTtlAndKeepsTheStaleValueWhenTheServerFails() {
        var now = Instant.parse("2026-12-16T10:00:00Z").toEpochMilli()
        // The clock lambda reads now on each call, so moving it below moves the time the cache
        // sees.
        val repos = InsightsRepos(FileResultStore(temp()), TransportFetcher { null }) { now }
        val first = load(repos.overview())
        assertNotNull(first.value)
        server.down = true
        // One millisecond short of the overview TTL, the cached result is served unchanged even
        // though the server is now down.
        now += InsightsPolicy.ttlMs("overview") - 1
        val cached = load(repos.overview())
        assertEquals(first, cached)
        // Now one millisecond past the TTL, the flow tries the server. Its first result is still
        // marked fresh, and the last keeps the old value, flagged stale, with the 503 error.
        now += 2
        val results = runBlocking { repos.overview().asFlow(false).toList() }
        assertTrue(results.first().fresh)
        val failed = results.last()
        assertEquals(first.value, failed.value)
        assertTrue(failed.stale && !failed.fresh && failed.error!!.startsWith("HTTP 503"))
        assertEquals("Your server is not answering right now. Try again in a moment.", InsightsPolicy.errorText(failed.error!!))
    }

    @Test
    fun aQuestionIsAnsweredThroughAskAndJobPolling() = runBlocking {
        val svc = service()
        // The job shows in history as queued as soon as it is started.
        val started = svc.ask("How is Bitcoin doing?") as AskOutcome.Started
        assertEquals("queued", svc.history().single().status)
        val seen = mutableListOf<String>()
        // poll reports each status change through the callback: running, then done.
        val answer = svc.poll(started.id, "How is Bitcoin doing?", 0L) { seen += it.status }
        assertEquals(listOf("running", "done"), seen)
        assertTrue(answer.text!!.startsWith("Bitcoin closed at " + Fmt.price(close("BTCUSD"))))
        assertEquals(30, answer.series.size)
        assertEquals(answer, svc.history().single())
    }

    @Test
    fun aQuestionAskedWhileTheServerIsDownIsQueuedAndSentWhenItIsBack() = runBlocking {
        val svc = service()
        server.down = true
        // With the server down, the question is queued and listed as pending, and flushing while
        // still down sends nothing.
        assertEquals(AskOutcome.Queued, svc.ask("Where is Nifty heading?"))
        assertEquals(listOf("Where is Nifty heading?"), svc.pending())
        assertEquals(emptyList<String>(), svc.flushPending())
        server.down = false
        // Once the server is back, flushing sends the one pending question and empties the queue;
        // await then follows its job to the answer.
        assertEquals(1, svc.flushPending().size)
        assertTrue(svc.pending().isEmpty())
        val done = svc.await(svc.history().single())
        assertTrue(done.text!!.startsWith("Nifty 50 closed at"))
    }

    @Test
    fun aServerWithoutInsightsGivesTheNoServerState() = runBlocking {
        // A KeelServer with no routes: a server that answers but has no insights.
        val bare = KeelServer().start()
        try {
            MarketsEnv.kvPut("server", bare.url)
            val svc = service()
            // Unlike a server that is down, this one gives NoServer and queues nothing.
            assertEquals(AskOutcome.NoServer, svc.ask("How is TCS doing?"))
            assertTrue(svc.pending().isEmpty())
            val failed = svc.poll("job-1", "How is TCS doing?", 0L) {}
            assertEquals("Your server does not have market insights yet", failed.error)
            val overview = load(InsightsRepos(FileResultStore(temp()), TransportFetcher { null }).overview())
            assertNull(overview.value)
            assertTrue(InsightsPolicy.isNoServer(overview.error!!))
        } finally {
            bare.stop()
        }
    }
}
