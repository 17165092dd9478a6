/*
 * Calls tools by name through MarketsTools.call with a JsonObject of arguments and checks the text
 * each tool answers; for the watchlist and the alerts it then starts the app through UiDriver to
 * see the same change on screen. Every test except the link test first calls UiDriver.server(), so
 * the tools read that server's markets, alerts, strategies and backtests. Many expected values are
 * built from the same data through MarketsStore, Markets, Paper and Indicators rather than written
 * out. Errors come back as answer text: either a message about the argument, or the server's own
 * words after "The server said: ".
 */
package `fun`.harshit.studymarkets.data

import android.content.Intent
import `fun`.harshit.studymarkets.MarketsStore
import `fun`.harshit.studymarkets.UiDriver
import `fun`.harshit.studymarkets.ui.pct
import `fun`.harshit.studymarkets.ui.priceShort
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The tools called by name against the in-process stand-in, and what their changes show on the screens. */
@RunWith(RobolectricTestRunner::class)
class MarketsToolsTest {
    /** Calls tool [name] with [args]: texts, numbers, booleans, lists of texts or JSON. */
    private fun call(name: String, vararg args: Pair<String, Any>): String = MarketsTools.call(name, JsonObject(args.associate { (k, v) ->
        k to when (v) {
            is JsonElement -> v
            is String -> JsonPrimitive(v)
            is Number -> JsonPrimitive(v)
            is Boolean -> JsonPrimitive(v)
            else -> JsonArray((v as List<*>).map { JsonPrimitive(it as String) })
        }
    }))

    /**
     * The failure message quotes both strings, because tool answers run long.
     */
    private fun assertHas(text: String, part: String) = assertTrue("\"$part\" in \"$text\"", part in text)

    @Test
    fun watchlistToolsEditTheListTheScreenShows() {
        UiDriver.server()
        // The symbol is upper-cased before it is stored, so the second add with "TCS" counts as a
        // duplicate.
        assertEquals("Added TCS. The watchlist: TCS.", call("watchlist_add", "symbol" to "tcs", "note" to "long term"))
        assertEquals("TCS is already in the watchlist.", call("watchlist_add", "symbol" to "TCS"))
        val tcs = MarketsStore.macro().first { it.symbol == "TCS" }
        // Each line gives the symbol, the note after a dash, then the price and change formatted
        // by priceShort and pct from MarketsStore.macro, so the expected text follows whatever the
        // server quotes.
        assertEquals("Watchlist:\nTCS — long term: ${priceShort(tcs.value)} (${pct(tcs.changePct)})", call("watchlist"))
        val ui = UiDriver.start()
        ui.tap("Watchlist")
        assertTrue(ui.waitFor("TCS — long term"))
        assertEquals("Removed TCS. The watchlist is empty.", call("watchlist_remove", "symbol" to "TCS"))
        assertEquals("TCS is not in the watchlist.", call("watchlist_remove", "symbol" to "TCS"))
        // A new UiDriver start reads the list again, so the removal shows with no tap on the
        // earlier screen.
        UiDriver.start().apply { tap("Watchlist") }.let { assertTrue(it.waitFor("Your watchlist is empty: search a symbol and add it.")) }
    }

    @Test
    fun alertToolsCreateListSwitchAndDeleteTheServersAlerts() {
        UiDriver.server()
        val created = call("alert_create", "symbol" to "reliance", "price" to 1, "note" to "deep dip")
        // The id is the first word after "Created ". It is taken from the answer because the
        // server picks it.
        val id = created.removePrefix("Created ").substringBefore(' ')
        // Given only a price, the alert takes the close crossing below that level on 1h and starts
        // switched on; the note follows a dash.
        assertEquals("Created $id RELIANCE: close crosses below 1 on 1h, on — deep dip", created)
        // A full condition: RSI with period 14 on the left, the constant 30 on the right, compared
        // with < on daily candles.
        val rsi = JsonObject(mapOf(
            "left" to JsonObject(mapOf("source" to JsonPrimitive("indicator"), "indicator" to JsonPrimitive("rsi"), "params" to JsonArray(listOf(JsonPrimitive(14))))),
            "op" to JsonPrimitive("<"), "right" to JsonObject(mapOf("source" to JsonPrimitive("value"), "value" to JsonPrimitive(30))), "timeframe" to JsonPrimitive("1d"),
        ))
        val second = call("alert_create", "symbol" to "RELIANCE", "condition" to rsi).removePrefix("Created ").substringBefore(' ')
        // A symbol's alerts are listed one per line in the order they were created; the second has
        // no note, so it has no dash.
        assertEquals("$id RELIANCE: close crosses below 1 on 1h, on — deep dip\n$second RELIANCE: RSI(14) < 30 on 1d, on", call("alerts", "symbol" to "RELIANCE"))
        val ui = UiDriver.start()
        ui.tap("Markets")
        // The Markets list is given up to 10 s to load before RELIANCE is tapped.
        assertTrue(ui.waitFor("RELIANCE", 10_000))
        ui.tap("RELIANCE")
        ui.tap("Alerts")
        assertTrue(ui.waitFor("close crosses below 1 on 1h") && ui.has("RSI(14) < 30 on 1d"))
        // Switching an alert off answers with the whole alert again, now marked off.
        assertEquals("Turned off $id RELIANCE: close crosses below 1 on 1h, off — deep dip", call("alert_enable", "id" to id, "enabled" to false))
        assertEquals("Deleted alert $id.", call("alert_delete", "id" to id))
        assertEquals("Deleted alert $second.", call("alert_delete", "id" to second))
        assertEquals("No alerts on RELIANCE.", call("alerts", "symbol" to "RELIANCE"))
        // Deleting an id that is already gone passes the server's refusal through after "The
        // server said: ".
        assertEquals("The server said: no alert $id", call("alert_delete", "id" to id))
    }

    @Test
    fun marketAndBoardToolsAnswerFromTheServersData() {
        UiDriver.server()
        assertEquals("BTCUSD — Bitcoin (crypto); candles of 5 minutes, 15 minutes, 1 hour, 1 day", call("markets", "group" to "crypto"))
        // The expected price comes from a direct quote formatted by Indicators.formatValue, so the
        // check holds for any price.
        val q = Markets.quote("RELIANCE")
        assertHas(call("quote", "symbol" to "reliance"), "RELIANCE: ${Indicators.formatValue(q.price)}, ")
        // With limit 1 the answer is one perpetual line plus a closing line on 24 h liquidations,
        // so two lines in all.
        val perps = call("perpetuals", "sort" to "gainers", "limit" to 1).lines()
        assertEquals(2, perps.size)
        assertTrue(perps[0], perps[0].startsWith("SUI: ") && perps[1].startsWith("Liquidations in 24 h: $"))
        val (value, label) = MarketsStore.fearGreed()
        assertEquals("Fear and greed: $value of 100, $label.", call("fear_greed"))
        // Every line that comes back must carry the US country and the Medium impact that the
        // filters asked for.
        val calendar = call("calendar", "country" to "us", "impact" to "medium", "days" to 7)
        assertTrue(calendar, calendar.lines().all { it.contains(" US: US initial jobless claims, Medium impact, forecast ") })
    }

    @Test
    fun portfolioAndSummaryToolsReadWhatTheAppKeeps() {
        UiDriver.server()
        // One holding of 10 at 1800 with 20 in fees: the cost is 10 × 1800 + 20 = 18,020, and the
        // 341.00 gain is the value 18,361 less that cost.
        MarketsStore.saveHoldings(listOf(Holding("RELIANCE", 10.0, 1800.0, 20.0)))
        MarketsStore.saveWatchlist(listOf("TCS" to ""))
        assertHas(call("portfolio"), "RELIANCE: 10 at 1800, fees 20; now 1,836, gain 341.00\nCost 18,020, value 18,361")
        val summary = call("summary").lines()
        // The summary opens with counts in brackets: the watchlist symbols first, then the
        // holdings in the same wording as the portfolio lines.
        assertEquals(listOf("Watchlist (1): TCS", "Portfolio (1): RELIANCE: 10 at 1800, fees 20"), summary.take(2))
        assertTrue(summary[2], summary[2].startsWith("Alerts: "))
        assertTrue(summary[3], summary[3].startsWith("Paper: 2 strategies, "))
    }

    @Test
    fun strategyToolsTellThePaperAccount() {
        UiDriver.server()
        assertHas(call("strategies"), "\nIndia trend [india-trend] paper: ")
        val detail = call("strategy", "id" to "india-trend").lines()
        // A strategy's detail is a title line followed only by lines that begin with "- ".
        assertTrue(detail[0].startsWith("India trend [india-trend]") && detail.drop(1).all { it.startsWith("- ") })
        assertHas(detail.joinToString("\n"), "\n- Logic: Buys when the 10-day average")
        val positions = Paper.positions("btc-swing")
        // The expected answer is built with Paper.positionLine over the same positions, or the
        // empty text when there are none.
        assertEquals(positions.joinToString("\n") { Paper.positionLine(it) }.ifEmpty { "No open positions in btc-swing." }, call("strategy_positions", "id" to "btc-swing"))
        val trades = call("strategy_trades", "id" to "btc-swing", "limit" to 2).lines()
        assertEquals(2, trades.size)
        // A trade line starts with the day, a three-letter month and the year, then buy or sell,
        // and ends with the symbol and an @ price.
        assertTrue(trades[1], Regex("\\d+ \\w{3} \\d{4} (buy|sell) .* BTCUSD @ .*").matches(trades[1]))
        assertEquals("The server said: no strategy nope", call("strategy", "id" to "nope"))
    }

    @Test
    fun backtestToolsRunRulesAndListTheSaved() {
        UiDriver.server()
        // Entry rules go in as a list, the exit as one rule and the capital as text; the answer
        // sums up return, holding return, drawdown, trade count and win rate.
        val run = call("backtest", "symbol" to "reliance", "entry" to listOf("close > sma(20)"), "exit" to "close < sma(20)", "capital" to "5000")
        assertTrue(run, Regex("Rules on RELIANCE 1d: return [+-][\\d.]+%, holding [+-][\\d.]+%, max drawdown -[\\d.]+%, \\d+ trades, win rate [\\d.]+%").matches(run))
        // A rule with no comparison is refused with a message that quotes the rule.
        assertEquals("No operator in \"close sma(20)\"", call("backtest", "symbol" to "RELIANCE", "entry" to listOf("close sma(20)")))
        assertEquals("The server said: No 1d candles for \"NOPE\"", call("backtest", "symbol" to "nope", "entry" to "close > 1"))
        // The backtest run above does not appear among the saved ones, so this list is empty.
        assertEquals("No saved backtests.", call("backtests"))
    }

    @Test
    fun openLinkAsksAndroidToViewTheAddress() {
        assertEquals("Opened https://example.com/news.", call("open_link", "url" to "https://example.com/news"))
        // The tool answers by starting an activity, which Robolectric records; it must be a view
        // of the given address.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.com/news", intent.dataString)
        // An address that is not http or https is refused with this text.
        assertEquals("Give a web address (http or https).", call("open_link", "url" to "file:///etc/passwd"))
    }

    @Test
    fun aMissingOrWrongArgumentIsAnsweredWithWhatIsWrong() {
        val server = UiDriver.server()
        // Every call runs while the map is built, before any check is made. Answers are matched by
        // their start because some carry more text after the message.
        mapOf(
            call("nope") to "No tool named \"nope\".",
            call("quote") to "Enter the symbol.",
            call("watchlist_add", "symbol" to " ") to "Type a symbol to add.",
            call("alert_create", "symbol" to "TCS") to "Give the price level or the condition.",
            call("alert_create", "symbol" to "TCS", "price" to "-5") to "The price level must be a number above 0.",
            call("alert_enable", "id" to "a1", "enabled" to "maybe") to "enabled must be true or false.",
            call("alert_delete") to "Give the alert's id (see the alerts).",
            call("perpetuals", "sort" to "random") to "sort is volume, gainers, losers, high funding or low funding.",
            call("perpetuals", "limit" to "ten") to "limit must be a number.",
            call("strategy_trades", "id" to "btc-swing", "limit" to 0) to "limit must be above 0.",
            call("calendar", "days" to 40) to "days must be from 1 to 31.",
            call("calendar", "impact" to "huge") to "impact is High, Medium or Low.",
            call("backtest", "symbol" to "TCS") to "Write an entry rule, such as close > sma(50)",
            call("strategy") to "Give the strategy's id (see the strategies).",
        ).forEach { (answer, message) -> assertTrue(answer, answer.startsWith(message)) }
        // While the server is down, fear_greed gets its "server is down" answer; the finally
        // clears the flag even if the check fails.
        server.down = true
        try {
            assertEquals("The server said: server is down", call("fear_greed"))
        } finally {
            server.down = false
        }
    }
}
