/*
 * Drives MainActivity through UiDriver across the Markets, Watchlist, Crypto, Portfolio and
 * Calendar segments, the trade calculator and alerts. Each check looks at both the screen and what
 * lands in the markets shared preferences. Every test goes through open, which starts the server
 * and then the app, taps a segment and waits for a text that proves it loaded. Keys read back are
 * mk_sym_0 for the charted symbol, mk_watch, mk_port and mk_remind. The alert test reads the
 * server's alerts through MarketsStore.
 */
package `fun`.harshit.studymarkets.ui

import `fun`.harshit.studymarkets.MarketsStore
import `fun`.harshit.studymarkets.UiDriver
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The board segments through MainActivity, against the in-process stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class BoardsTest {
    /**
     * The same preferences file the app writes, read directly so persistence is checked without
     * the UI.
     */
    private fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("markets", 0)

    private fun open(segment: String, shows: String): UiDriver {
        // The server is started before the app so its first loads reach it. The wait fails with
        // shows as its message if that text is missing after ten seconds.
        UiDriver.server()
        return UiDriver.start().also { it.tap(segment); assertTrue(shows, it.waitFor(shows, 10_000)) }
    }

    /** Waits until [check] holds, letting the screen and the background calls run. */
    private fun UiDriver.until(check: () -> Boolean): Boolean {
        // Polls up to 250 times with 20 ms waits, about five seconds, then checks once more.
        repeat(250) { if (check()) return true; waitFor(20) }
        return check()
    }

    /** The first coin of the crypto list, under its header. */
    private fun UiDriver.firstCoin(): String = screen().let { it[it.indexOf("Funding") + 1] }.substringBefore(' ')

    @Test
    fun hubListsMarketsSearchesAndOpensCharts() {
        // Opening a chart from the hub selects Charts and stores the symbol under mk_sym_0.
        val ui = open("Markets", "RELIANCE")
        ui.tap("RELIANCE")
        ui.tap("Open chart")
        assertTrue(ui.selected("Charts"))
        assertEquals("RELIANCE", prefs().getString("mk_sym_0", null))
        val again = open("Markets", "TCS")
        // Search matches the company name as well as the symbol, so tata finds TCS and hides
        // RELIANCE.
        again.type("Search", "tata")
        assertFalse(again.has("RELIANCE"))
        again.tap("TCS")
        assertEquals("TCS", prefs().getString("mk_sym_0", null))
        // A crypto row is labelled by name and price, and tapping it charts BTCUSD.
        open("Markets", "Bitcoin 110,331").tap("Bitcoin 110,331")
        assertEquals("BTCUSD", prefs().getString("mk_sym_0", null))
    }

    @Test
    fun watchlistEditsPersistAcrossARestart() {
        val ui = open("Watchlist", "Add to watchlist")
        // Adding with an empty search box is refused with a message.
        ui.tap("Add to watchlist")
        assertTrue(ui.has("Type a symbol to add."))
        ui.type("Search", "tcs")
        ui.tap("Add to watchlist")
        ui.tap("Note")
        ui.type("Note for TCS", "long term")
        ui.tap("Save note")
        // The note is stored after a bar, in MarketBoard's symbol|note form.
        assertEquals("TCS|long term", prefs().getString("mk_watch", null))
        // A row with a note reads symbol, dash, note, and tapping it opens the chart.
        val again = open("Watchlist", "TCS — long term")
        again.tap("TCS — long term")
        assertTrue(again.selected("Charts"))
        assertEquals("TCS", prefs().getString("mk_sym_0", null))
        again.tap("Watchlist")
        again.tap("Remove TCS")
        // Removing the last entry leaves an empty string rather than a missing key.
        assertEquals("", prefs().getString("mk_watch", null))
    }

    @Test
    fun cryptoBoardSortsFiveWaysAndOpensACoin() {
        val ui = open("Crypto", "Crowded longs (high funding)")
        ui.tap("List")
        // Each sort chip must put a known coin first among the server's coins.
        mapOf("Gainers" to "SUI", "Losers" to "PEPE", "High funding" to "DOGE", "Low funding" to "ADA", "Basis" to "BTC").forEach { (chip, first) ->
            ui.tap(chip)
            assertEquals(chip, first, ui.firstCoin())
        }
        // After the Basis sort the first row is BTC, whose chart symbol is stored as BTCUSDT.
        ui.tap(ui.screen().let { it[it.indexOf("Funding") + 1] })
        assertTrue(ui.selected("Charts"))
        assertEquals("BTCUSDT", prefs().getString("mk_sym_0", null))
    }

    @Test
    fun portfolioAddsAHoldingThatPersistsAndRefusesBadNumbers() {
        val ui = open("Portfolio", "Add holding")
        ui.tap("Add holding")
        ui.type("Symbol", "reliance")
        ui.type("Quantity", "ten")
        ui.type("Buy price", "1800")
        ui.tap("Save holding")
        assertTrue(ui.has("The quantity must be a number above 0."))
        // The quantity field is addressed by the text it now holds, "ten".
        ui.type("ten", "10")
        ui.type("Fees", "20")
        ui.tap("Save holding")
        // Stored uppercased as symbol|quantity|price|fees, with whole numbers written without
        // decimals.
        assertEquals("RELIANCE|10|1800|20", prefs().getString("mk_port", null))
        val again = open("Portfolio", "RELIANCE: 10 at 1800, fees 20")
        // The gain line appears only once the RELIANCE price has loaded from the server.
        assertTrue(again.waitFor("gain 341.00"))
        again.tap("Remove")
        assertEquals("", prefs().getString("mk_port", null))
    }

    @Test
    fun calendarFiltersByCountryAndImpactAndSetsAReminder() {
        val ui = open("Calendar", "Remind me")
        ui.tap("Filter")
        ui.tap("US")
        ui.tap("High")
        // With US and High picked, the medium-impact jobless claims event is hidden; switching to
        // Medium shows it.
        assertFalse(ui.has("US  US initial jobless claims"))
        ui.tap("Medium")
        assertTrue(ui.has("US  US initial jobless claims"))
        assertTrue(ui.has("Country: US · Impact: Medium"))
        ui.tap("Remind me")
        assertTrue(ui.has("Reminder set"))
        // The reminder is stored under the event's id, which starts with us-claims-.
        assertTrue(prefs().getString("mk_remind", "")!!.startsWith("us-claims-"))
    }

    @Test
    fun tradeCalculatorComputesAndRefusesANonNumericField() {
        val ui = open("Markets", "Trade calculator")
        ui.type("Account size", "10000")
        ui.type("Risk per trade", "1")
        ui.type("Entry price", "100")
        ui.type("Stop price", "95")
        ui.type("Target price", "115")
        // Results appear as the fields are typed, with no submit step: 2,000.00 is the position
        // value and 3.00 the reward to risk.
        assertTrue(ui.has("2,000.00"))
        assertTrue(ui.has("3.00"))
        // The stop field is addressed by its current text, 95.
        ui.type("95", "abc")
        assertTrue(ui.has("The stop price must be a number above 0."))
    }

    @Test
    fun anAlertIsCreatedListedDisabledAndDeletedOnTheServer() {
        val ui = open("Markets", "NIFTY50")
        ui.tap("NIFTY50")
        ui.tap("Alerts")
        assertTrue(ui.waitFor("No alerts on NIFTY50 yet."))
        ui.tap("Create alert")
        // Creating a price-level alert with no level is refused.
        assertTrue(ui.has("The price level must be a number above 0."))
        ui.tap("Indicator condition")
        ui.tap("Edit condition")
        // The preset fills the condition whose text, RSI(14) < 30 on 1h, is the row label tapped
        // below.
        ui.tap("RSI below 30")
        ui.tap("Use condition")
        ui.tap("Create alert")
        assertTrue(ui.waitFor("Delete alert 1", 10_000))
        // Reads the alerts the server holds for NIFTY50, so the checks see server state rather
        // than the screen.
        fun enabled() = MarketsStore.alerts("NIFTY50").map { it["enabled"]!!.jsonPrimitive.booleanOrNull }
        assertEquals(listOf(true), enabled())
        ui.tap("RSI(14) < 30 on 1h")
        // until polls because the toggle reaches the server in the background.
        assertTrue(ui.until { enabled() == listOf(false) })
        ui.tap("Delete alert 1")
        assertTrue(ui.until { enabled().isEmpty() })
        ui.tap("Close")
        assertFalse(ui.has("New alert"))
    }
}
