/*
 * Drives the Backtest tab end to end through MainActivity against a local server started
 * in-process. One test builds rules in the rule builder, runs them and checks the shown numbers
 * against a direct MarketsStore.runBacktest call with the same request. Other tests save, reload
 * and delete a backtest across two activity starts, run a strategy-builder graph, and check the
 * refusal messages for empty rules or parameters. NetworkGate is closed briefly to show the error
 * path of the Update bar.
 */
package `fun`.harshit.studymarkets

import network.NetworkGate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import `fun`.harshit.studymarkets.ui.Rule
import `fun`.harshit.studymarkets.ui.RuleSet
import `fun`.harshit.studymarkets.ui.toJson

/** The Backtest tab's jobs, through MainActivity with the in-process stand-in server. */
@RunWith(RobolectricTestRunner::class)
class BacktestTest {
    /**
     * The server must be running before start so the app is pointed at it from its first request.
     */
    private fun open(): UiDriver {
        UiDriver.server()
        return UiDriver.start().also { it.tap("Backtest") }
    }

    /**
     * Formats as the screen does, with a sign and two decimals, for example 3.5 as "+3.50%".
     */
    private fun pct(v: Double) = "%+.2f%%".format(v)

    @Test
    fun aRuleSetIsBuiltRunAndItsResultsRead() {
        val ui = open()
        ui.tap("Open the rule builder")
        ui.type("Rule set name", "Trend")
        ui.type("Left operand", "close")
        ui.tap("Pick right")
        ui.tap("Indicator")
        ui.tap("Indicator: sma")
        ui.tap("ema")
        ui.type("Period", "10")
        ui.tap("Use")
        ui.tap("Add to entry")
        ui.type("Left operand", "close")
        ui.tap("<")
        ui.type("Right operand", "ema(10)")
        ui.tap("Add to exit")
        assertTrue(ui.has("close > ema(10)"))
        assertTrue(ui.has("close < ema(10)"))
        ui.tap("Run")
        assertTrue(ui.waitFor("Trend on BTCUSD:"))

        // The numbers on screen are the ones the stand-in computes from its candles.
        val rules = RuleSet("Trend", listOf(Rule("", "close", ">", "ema(10)")), listOf(Rule("", "close", "<", "ema(10)")))
        // The request mirrors the one the builder produced; compare is empty, so stats[0] and
        // trades[0] belong to the Trend set alone.
        val r = MarketsStore.runBacktest(buildJsonObject {
            put("rules", rules.toJson()); put("compare", JsonArray(emptyList())); put("symbol", "BTCUSD"); put("interval", "1d")
            put("capital", 10000.0); put("fee", 0.1)
        })
        val ret = r.stats[0]["returnPct"].toString().toDouble()
        assertTrue(ui.has("Trend on BTCUSD: ${pct(ret)}"))
        // The screen is read as a flat list of texts, and the value shown follows its "Return"
        // label.
        ui.screen().let { assertEquals(pct(ret), it[it.indexOf("Return") + 1]) }
        ui.tap("Trades")
        assertTrue(ui.has("Trend: ${r.trades[0].size} trades"))
        // The entry field is a JSON string, so its printed form carries quotes, which trim removes
        // before matching the screen.
        assertTrue(ui.has(r.trades[0][0]["entry"].toString().trim('"')))
        ui.tap("Analysis")
        assertTrue(ui.has("Year by year"))
        assertTrue(ui.has("Best each year: 2025"))
        assertTrue(ui.has("Month by month: Trend"))
        assertTrue(ui.has("’26"))

        // The bar runs the last request again, and says what went wrong when the server is away.
        NetworkGate.blocked = true
        // The finally reopens the gate even when the assertion fails, so the rerun below and later
        // tests still reach the server.
        try {
            ui.tap("Update")
            assertTrue(ui.waitFor("Network is paused in this app"))
        } finally {
            NetworkGate.blocked = false
        }
        // With the gate open again, Update repeats the last request and the same return comes
        // back.
        ui.tap("Update")
        assertTrue(ui.waitFor("Trend on BTCUSD: ${pct(ret)}"))
    }

    @Test
    fun aBacktestIsSavedReloadedAndRemoved() {
        val ui = open()
        ui.tap("SMA cross")
        ui.tap("Run backtest")
        assertTrue(ui.waitFor("SMA cross on BTCUSD:"))
        ui.type("Save as", "Cross 20/50")
        ui.tap("Save backtest")
        assertTrue(ui.has("Cross 20/50"))

        // A fresh start proves the save outlived the first activity; it is read back from the
        // markets preferences.
        val again = UiDriver.start()
        again.tap("Backtest")
        again.tap("Cross 20/50")
        again.tap("Load")
        assertTrue(again.has("sma(20) crosses above sma(50)"))
        assertTrue(again.has("Rules of \"Cross 20/50\""))
        again.tap("Cross 20/50")
        again.tap("Delete")
        assertTrue(again.has("None yet: run a backtest and save its result."))
        assertEquals("Removed \"Cross 20/50\"", ShadowToast.getTextOfLatestToast())
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("markets", 0)
        // After the only entry is deleted, the stored list is the empty JSON array.
        assertEquals("[]", prefs.getString("btg_saved", null))
    }

    @Test
    fun aStrategyBuilderGraphRunsInTheTab() {
        val ui = open()
        ui.tap("Open the strategy builder")
        ui.tap("Add a node"); ui.tap("logic"); ui.tap("Add Compare")
        ui.tap("Add a node"); ui.tap("source"); ui.tap("Add Value")
        ui.tap("Price close"); ui.tap("Feed into Compare #4")
        // The value field is found by the text it currently shows, 30, and replaced with 25000.
        ui.tap("Value 30"); ui.type("30", "25000"); ui.tap("Feed into Compare #4")
        ui.tap("Compare >"); ui.tap("Feed into Buy when all #2")
        ui.tap("Run this graph")
        assertTrue(ui.waitFor("Result: My rules"))
        assertTrue(ui.has("My rules on BTCUSD: "))
    }

    /**
     * Each step runs with an invalid input and expects the message for that case instead of a run.
     */
    @Test
    fun emptyRulesAndParametersAreRefusedWithTheirMessage() {
        val ui = open()
        ui.tap("Add entry")
        assertTrue(ui.has("Write a rule, such as close > sma(50)"))
        ui.tap("Run backtest")
        assertTrue(ui.has("Add at least one entry rule"))
        ui.tap("RSI dip")
        ui.type("period", "")
        ui.tap("Run backtest")
        assertTrue(ui.has("period: enter a number"))
        ui.tap("Rules")
        ui.tap("Open the rule builder")
        ui.tap("Add to entry")
        assertTrue(ui.has("Left: write an operand, such as close, 30 or sma(50)"))
    }
}
