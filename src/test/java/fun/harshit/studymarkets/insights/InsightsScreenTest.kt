/*
 * Drives MainActivity through UiDriver to test the Insights tile and its Brief, Technical, Events
 * and Month tabs on a phone-sized screen. Before each test the server is set to answer and
 * InsightsEnv.now is pointed at clock, a fixed evening on the last NIFTY50 candle date, so "today"
 * and the Events cut follow the data and not the real date; after each test both are put back.
 * Tests wait for text, tap and scroll by label, switch the server off to reach the offline and
 * error paths, and work the chart through its semantics actions or raw touch events.
 */
package `fun`.harshit.studymarkets.insights

import `fun`.harshit.studymarkets.MarketsEnv
import `fun`.harshit.studymarkets.UiDriver
import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.KeelServer
import stubs.candles
import java.io.File
import java.time.ZoneId

/** The Insights tile and screen through MainActivity, on the stand-in's data, at 20:00 IST of its last day. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class InsightsScreenTest {
    private lateinit var server: KeelServer
    /**
     * 20:00 in Asia/Kolkata on the last NIFTY50 candle date, in epoch ms. It is a var because a
     * test moves it forward, and the now lambda reads it on each call.
     */
    private var clock = candles(File("stubs/data"), "NIFTY50")!!.last().date
        .atTime(20, 0).atZone(ZoneId.of("Asia/Kolkata")).toInstant().toEpochMilli()

    @Before
    fun start() {
        server = UiDriver.server().also { it.down = false }
        InsightsEnv.now = { clock }
    }

    @After
    fun end() {
        server.down = false
        InsightsEnv.now = { System.currentTimeMillis() }
    }

    /**
     * Fails with a dump of the screen, so a missing text shows what was there instead; waits up to
     * 15 s by default.
     */
    private fun UiDriver.must(text: String, ms: Long = 15000) { if (!waitFor(text, ms)) fail("no \"$text\" in ${screen()}") }
    private fun UiDriver.mustScroll(text: String) { if (!scroll(text)) fail("no \"$text\" in ${screen()}") }

    /**
     * Waits for the tile's regime line before tapping so the tile has loaded, then waits for the
     * screen's header.
     */
    private fun open(): UiDriver = UiDriver.start().apply {
        must("Regime Risk-on")
        tap("Insights. ")
        must("Market regime")
    }

    /** Touches the chart's price panel: a tap at [from], or a drag to [to] (fractions of its width). */
    private fun UiDriver.touch(from: Float, to: Float? = null) {
        // Touches 200 px below the top of the node labelled as the 1d chart, which lands in the
        // price panel.
        val b = find("1d chart,")!!.boundsInWindow
        val y = b.top + 200f
        // All events share this down time, and each event time adds dt, so the view sees one
        // gesture spread over time.
        val t = SystemClock.uptimeMillis()
        fun send(action: Int, x: Float, dt: Long) =
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t + dt, action, b.left + x * b.width, y, 0))
        send(MotionEvent.ACTION_DOWN, from, 0)
        // A drag moves in ten steps 16 ms apart; going from 0.05 to 0.6, step 5 is at 0.05 + 0.55
        // × 5/10 = 0.325 of the width.
        if (to != null) (1..10).forEach { send(MotionEvent.ACTION_MOVE, from + (to - from) * it / 10, it * 16L) }
        send(MotionEvent.ACTION_UP, to ?: from, 200)
        // Gives the chart time to settle after the gesture.
        waitFor(600)
    }

    private fun UiDriver.chartAction(name: String) {
        val chart = find("1d chart,")!!
        // Runs the chart's custom accessibility action with this label, then lets the UI go idle
        // so the change is drawn before the next check.
        chart.config[SemanticsActions.CustomActions].first { it.label == name }.action()
        idle()
    }

    @Test
    fun tileShowsTheRegimeAndNextEventFlipsToBiasesAndOpensInsights() {
        val ui = UiDriver.start()
        ui.must("Regime Risk-on")
        ui.must("India CPI inflation (YoY)")
        ui.tap("Show more")
        // Show more flips the tile from the next event to the biases.
        ui.must("Bias: Indian equities bullish, Crypto bullish")
        ui.tap("Insights. ")
        assertTrue(ui.selected("Brief"))
        // The first charts are fetched ahead, which also gives the asset rows their sparklines.
        ui.waitFor(3000)
        ui.mustScroll("over the last 40 points")
        // The BTCUSD daily chart is already in the cache although the Technical tab was never
        // opened.
        assertNotNull(InsightsEnv.repos.chart("BTCUSD", "1d").cached())
    }

    @Test
    fun briefShowsTheDaySectionsAndOpensEventsAndCharts() {
        val ui = open()
        ui.must("Today")
        listOf("Confidence 75%", "3 of 4 markets close above their 50-day average", "Next big event").forEach { ui.must(it) }
        ui.mustScroll("Bitcoin, 110,331.00")
        // Tapping an asset row moves to Technical with that asset chosen.
        ui.tap("Bitcoin, 110,331.00")
        assertTrue(ui.selected("Technical"))
        ui.must("Asset Bitcoin")
        ui.tap("Brief")
        listOf("Biggest opportunities", "Biggest risks", "Studies", "How the analyst got here (3 steps)", "Educational analysis")
            .forEach { ui.mustScroll(it) }
        ui.tap("How the analyst got here")
        ui.must("Read 4 symbols")
        ui.tap("Technical")
        ui.tap("Brief")
        ui.must("Next big event")
        // The next-event card opens the Events tab with that event's detail.
        ui.tap("Next big event")
        assertTrue(ui.selected("Events"))
        ui.must("Past releases")
    }

    @Test
    fun analystAnswersAndQueuedQuestionsAreSentOnRetry() {
        val ui = open()
        ui.type("Why is gold falling?", "How is Bitcoin doing?")
        ui.tap("Ask")
        ui.must("How is Bitcoin doing?")
        // The answer can take several polls, so Done is given 10 s.
        ui.must("Done", 10000)
        server.down = true
        ui.type("Why is gold falling?", "And Nifty?")
        ui.tap("Ask")
        // With the server down, the question is kept and a banner counts the questions waiting.
        ui.must("1 question waiting to be sent when you are online")
        server.down = false
        ui.tap("Retry")
        ui.must("And Nifty?")
        // The banner must be gone within a second of the retry.
        assertFalse(ui.waitFor("waiting to be sent", 1000))
    }

    @Test
    fun technicalPicksAnAssetAndIntervalAndDrawsTheChart() {
        val ui = open()
        ui.tap("Technical")
        // The Technical tab opens on Nifty 50 daily with 120 candles.
        ui.must("Nifty 50 1d chart, 120 candles")
        ui.tap("Asset Nifty 50")
        ui.must("Choose an asset")
        ui.type("Search assets", "bit")
        // The search "bit" hides RELIANCE from the picker.
        assertFalse(ui.has("RELIANCE"))
        ui.tap("BTCUSD")
        ui.must("Bitcoin 1d chart")
        // The chosen symbol and interval are saved under ins_symbol and ins_interval.
        assertEquals("BTCUSD", MarketsEnv.kvGet("ins_symbol"))
        ui.tap("1h")
        ui.must("Bitcoin 1h chart")
        assertEquals("1h", MarketsEnv.kvGet("ins_interval"))
        ui.tap("1d")
        ui.must("Bitcoin 1d chart")
        ui.tap("Bands")
        // The Bands toggle reports its state through the state description, read here as Shown.
        assertEquals("Shown", ui.find("Bands")!!.config.getOrNull(SemanticsProperties.StateDescription))
        // Zoom and pan through the chart's actions, then by touch; a tap puts the crosshair's candle in the readout.
        ui.chartAction("Zoom in")
        // Zoom in takes the chart from 120 to 80 candles.
        ui.must("1d chart, 80 candles")
        ui.chartAction("Earlier")
        // After the pan, the chart's range no longer ends on the last candle, 11 Dec 26.
        assertFalse(ui.has("to 11 Dec 26"))
        ui.touch(0.05f, 0.6f)
        ui.touch(0.5f)
        val readout = ui.find("Candle ")!!.let(ui::label)
        // The tap after the pan puts an earlier candle, not the last day, in the readout.
        assertFalse(readout, readout.contains("11 Dec 26"))
        listOf("Support 100,171.00", "Scenarios", "Follow the uptrend", "What the agent saw", "Track record", "RSI 14 falls below 30", "Studies")
            .forEach { ui.mustScroll(it) }
        ui.mustScroll("Bitcoin support 100,171.00")
        ui.tap("Bitcoin support 100,171.00")
        // Tapping a level opens its detail lines.
        ui.must("12-11: close 110,331.00")
        ui.mustScroll("How the analyst got here (2 steps)")
    }

    @Test
    fun technicalShowsErrorsAndTheLastSavedChart() {
        // The server is down before the app starts, so the first chart load fails and offers Try
        // again.
        server.down = true
        val ui = UiDriver.start()
        ui.tap("Insights. ")
        ui.tap("Technical")
        ui.must("Could not load the chart")
        server.down = false
        ui.tap("Try again")
        ui.must("Nifty 50 1d chart")
        // Half a minute on, a refresh that fails keeps the saved chart and says so.
        server.down = true
        clock += 30_000
        ui.tap("Refresh")
        // The failed refresh keeps the saved chart on screen and says so.
        ui.must("Showing the last saved copy.")
        ui.must("Nifty 50 1d chart")
    }

    @Test
    fun eventsListTodayAndTheWeekAndOpenADetail() {
        val ui = open()
        ui.tap("Events")
        ui.must("US CPI inflation (YoY), High importance")
        // Today holds only the events of clock's IST day, so the India CPI release shown on the
        // tile is not listed.
        assertFalse(ui.has("India CPI inflation (YoY)"))
        ui.tap("Next 7 days")
        // The week view groups its events under day headers.
        ui.must("Mon 14 Dec")
        ui.mustScroll("FOMC rate decision (upper bound)")
        ui.tap("Today")
        ui.tap("US CPI inflation (YoY), High importance")
        ui.must("What we observed (12 releases)")
        ui.tap("Open history and details")
        ui.must("Market reaction so far")
        ui.must("+5 min: Bitcoin +0.04%")
        listOf( "Usually what happens", "Past releases", "Above vs below forecast",
            "When the market was already moving", "What happened in India").forEach { ui.mustScroll(it) }
        // On a narrow screen Back closes the event first, then Insights.
        ui.back()
        ui.must("Next 7 days")
        ui.back()
        ui.must("Regime Risk-on")
    }

    /**
     * The Config on this test overrides the class's narrow qualifiers for this test only.
     */
    @Test
    @Config(qualifiers = "w900dp-h700dp")
    fun wideScreensShowTheAssetListAndTheFirstEventBeside() {
        val ui = open()
        ui.tap("Technical")
        ui.must("Search assets")
        ui.tap("TCS")
        ui.must("Tata Consultancy Services 1d chart")
        ui.tap("Events")
        ui.must("US CPI inflation (YoY), High importance")
        // On a wide screen the first event's detail is shown beside the list without a tap.
        ui.must("Market reaction so far")
    }

    @Test
    fun monthShowsTheRegimeStripMoversEventsLevelsAndStudies() {
        val ui = open()
        ui.tap("Month")
        ui.must("The month in review")
        val strip = ui.find("Regime by day: ")!!.let(ui::label)
        // The strip's label names each run of one regime with its first and last day and its
        // length in days.
        assertTrue(strip, Regex("Risk-on, .+ to .+, \\d+ days").containsMatchIn(strip))
        listOf("Best performers", "Bitcoin", "+37.16%", "Worst performers", "Key events", "Below forecast", "Levels to watch",
            "Nifty 50 support", "Nifty 50 daily changes this month").forEach { ui.mustScroll(it) }
    }
}
