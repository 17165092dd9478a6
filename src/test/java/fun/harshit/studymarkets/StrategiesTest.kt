/*
 * Drives the Strategies tab against a new KeelServer for each test, started in up and set as the
 * app's server address, stopped in down. Expected values come from Paper's own calls, such as
 * detail, trades, metrics, legPnl, money and pct, so the screen is compared with the data it
 * draws. open launches the activity, opens the tab and the named strategy, and waits for its
 * "Profit by leg" section. Going live and killing are enabled only once the strategy's name is
 * typed, and going live is refused while Handover.ownerKill is set.
 */
package `fun`.harshit.studymarkets

import androidx.compose.ui.semantics.SemanticsProperties
import `fun`.harshit.studymarkets.data.Paper
import `fun`.harshit.studymarkets.handover.Handover
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubs.KeelServer
import stubs.keelServer

/** The Strategies tab's jobs against a fresh stand-in each. */
@RunWith(RobolectricTestRunner::class)
class StrategiesTest {
    private lateinit var server: KeelServer
    /**
     * Kept so that down can let the last screen's loads land; null when a test never started the
     * activity.
     */
    private var ui: UiDriver? = null

    @Before
    fun up() {
        server = keelServer().start()
        // The app reads the server address from this key before it loads anything.
        MarketsEnv.kvPut("server", server.url)
    }

    /** Lets the last loads land before the next test, whose looper starts afresh. */
    @After
    fun down() {
        ui?.waitFor(500)
        server.stop()
    }

    private fun start() = UiDriver.start().also { ui = it }

    /** Waits up to 5 s until nothing shows [text]. */
    private fun UiDriver.gone(text: String): Boolean {
        // 250 checks 20 ms apart make the 5 s; the check comes before each sleep.
        repeat(250) { if (!has(text)) return true; Thread.sleep(20) }
        return false
    }

    private fun open(name: String): UiDriver {
        val ui = start()
        ui.tap("Strategies")
        // On failure the message prints what the screen shows.
        assertTrue(ui.screen().toString(), ui.waitFor(name))
        ui.tap(name)
        assertTrue(ui.waitFor("Profit by leg"))
        return ui
    }

    /**
     * A node is enabled when it lacks the Disabled property; the !! fails the test when nothing
     * shows the text.
     */
    private fun UiDriver.enabled(text: String) = find(text)!!.config.contains(SemanticsProperties.Disabled).not()

    @Test
    fun listsTheStrategiesAndOpensOne() {
        val ui = open("India trend")
        val s = Paper.detail("india-trend")
        // The strategy's value is formatted by Paper.money, as the screen formats it.
        listOf("Equity", "Metrics", "Positions", "Trades on the chart", "NIFTY50 50%", Paper.money(s.value)).forEach { assertTrue(it, ui.has(it)) }
        ui.tap("All strategies")
        assertTrue(ui.waitFor("Bitcoin swing"))
        assertFalse(ui.has("Profit by leg"))
    }

    @Test
    fun readsMetricsProfitAndTrades() {
        val ui = open("India trend")
        val s = Paper.detail("india-trend")
        val trades = Paper.trades("india-trend")
        // The metrics are computed from the second element of each equity and hold point, together
        // with the trades.
        val m = Paper.metrics(s.equity.map { it[1] }, s.hold.map { it[1] }, trades)
        assertTrue(ui.has(Paper.pct(m.getValue("Return"))))
        assertTrue(ui.has(Paper.pct(m.getValue("Max drawdown"))))
        // NIFTY50 is the first leg, and its total profit is expected beside its name.
        val nifty = Paper.legPnl(s.legs, Paper.positions("india-trend"), trades).first()
        assertTrue(ui.has("NIFTY50 ${Paper.money(nifty.total)}"))
        ui.tap("Buys")
        // The Buys filter leaves no line that contains a sell.
        assertTrue(ui.screen().none { it.contains(" sell ") })
        ui.tap("Sells")
        val sell = trades.last { it.side == "sell" }
        assertTrue(ui.screen().none { it.contains(" buy ") })
        ui.type("Search a symbol", sell.symbol)
        // The trade's line is built as the app builds it, with dates as "d MMM yyyy" in the US
        // locale.
        ui.tap(Paper.tradeLine(java.text.SimpleDateFormat("d MMM yyyy", java.util.Locale.US), sell))
        assertTrue(ui.has("Trade ${sell.id}"))
        assertTrue(ui.has("Symbol: ${sell.symbol}"))
    }

    @Test
    fun goesLiveOnlyWithTheTypedName() {
        val ui = open("India trend")
        ui.tap("Go live")
        assertTrue(ui.has("Take India trend live"))
        assertFalse(ui.enabled("Go live now"))
        // A partial name keeps the button disabled.
        ui.type("Type India trend", "India")
        assertFalse(ui.enabled("Go live now"))
        // The field is found by its current text, "India", and then holds the full name.
        ui.type("India", "India trend")
        // The field that shows 100000 is set to 50000, the capital the live strategy is expected
        // to get.
        ui.type("100000", "50000")
        ui.tap("Go live now")
        // The list then counts one live strategy.
        assertTrue(ui.waitFor("1 live"))
        assertTrue(ui.gone("Go live"))
        assertEquals("India trend: Live", ShadowToast.getTextOfLatestToast())
        val s = Paper.detail("india-trend")
        assertEquals("live", s.status)
        assertEquals(50000.0, s.capital, 0.0)
    }

    @Test
    fun goingLiveIsRefusedWhileBlocked() {
        // Set before the activity starts, so the first tap on Go live is refused.
        Handover.ownerKill = true
        val ui = open("India trend")
        ui.tap("Go live")
        assertEquals(Paper.LIVE_BLOCKED, ShadowToast.getTextOfLatestToast())
        assertFalse(ui.has("Take India trend live"))
        // Paper.goLive itself fails too, and the status stays paper.
        assertTrue(runCatching { Paper.goLive("india-trend", 1000.0, "India trend") }.isFailure)
        assertEquals("paper", Paper.detail("india-trend").status)
        Handover.ownerKill = false
    }

    @Test
    fun killsAStrategyWithTheTypedName() {
        val ui = open("Bitcoin swing")
        // The strategy holds open positions before it is killed.
        assertTrue(Paper.positions("btc-swing").isNotEmpty())
        ui.tap("Kill")
        ui.type("Type Bitcoin swing", "Bitcoin swing")
        ui.tap("Kill now")
        assertTrue(ui.waitFor("No open positions."))
        assertTrue(ui.gone("Go live"))
        assertEquals("killed", Paper.detail("btc-swing").status)
        // Killing closes every position as well as setting the status.
        assertTrue(Paper.positions("btc-swing").isEmpty())
        assertFalse(ui.has("Go live"))
    }

    @Test
    fun startsANewStrategyFromTheForm() {
        val ui = start()
        ui.tap("Strategies")
        assertTrue(ui.waitFor("New strategy"))
        ui.tap("New strategy")
        ui.type("Name", "Two stocks")
        ui.type("Symbols", "reliance, tcs")
        // The weights sum to 110, so the form shows the weights message.
        ui.type("Weights", "70, 40")
        assertTrue(ui.has("The weights must add up to 100"))
        // With the weights at 70 + 30 = 100 the form moves on to the capital message.
        ui.type("70, 40", "70, 30")
        assertTrue(ui.has("The capital must be above 0"))
        ui.type("Capital", "20000")
        ui.tap("Start paper trading")
        assertTrue(ui.waitFor("Profit by leg"))
        // The id is the name in lower case with a dash; symbols are upper-cased and a weight of 70
        // is stored as 0.7.
        val s = Paper.detail("two-stocks")
        assertEquals(listOf("RELIANCE", "TCS"), s.legs.map { it.symbol })
        assertEquals(0.7, s.legs[0].weight, 1e-9)
    }
}
