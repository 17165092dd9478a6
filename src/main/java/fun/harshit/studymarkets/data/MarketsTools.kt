/*
 * Answers named tool calls over the app's data with plain text. call() finds a Tool by name and
 * runs its body on the JSON arguments. The bodies read those arguments through the text, need,
 * number and limit helpers, which refuse bad input with an IllegalArgumentException; call()
 * returns that exception's message as the answer. The text builders read the watchlist and
 * portfolio from MarketsStore's key-value store, and alerts, boards, calendar and backtests from
 * the server. Entries are turned into lines by per-line formatters, and server failures of the
 * kinds call() catches come back as a sentence rather than an exception.
 */
package `fun`.harshit.studymarkets.data

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import api.HttpException
import `fun`.harshit.studymarkets.MarketsEnv
import `fun`.harshit.studymarkets.MarketsStore
import `fun`.harshit.studymarkets.insights.InsightsParse
import `fun`.harshit.studymarkets.ui.Macro
import `fun`.harshit.studymarkets.ui.RuleSet
import `fun`.harshit.studymarkets.ui.calendarFilter
import `fun`.harshit.studymarkets.ui.levelCondition
import `fun`.harshit.studymarkets.ui.metricText
import `fun`.harshit.studymarkets.ui.pct
import `fun`.harshit.studymarkets.ui.priceShort
import `fun`.harshit.studymarkets.ui.readRule
import `fun`.harshit.studymarkets.ui.toJson
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.put
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale

/** A tool over the app's data: its [name], what it does and the arguments it takes ([about]), and its [body], from the JSON arguments to the answer. */
class Tool(val name: String, val about: String, val body: (JsonObject) -> String)

/**
 * The tool calls over the app's data: the watchlist, portfolio, alerts, markets, boards, calendar,
 * paper strategies and backtests, as text. A caller names a tool and hands its arguments to [call];
 * the server calls block, so call it off the main thread.
 */
@Suppress("UNCHECKED_CAST")
object MarketsTools {
    /**
     * The cast checks only that f is a one-argument function; its argument and result types are
     * not checked until the body runs.
     */
    private fun body(f: Any) = f as (JsonObject) -> String

    /**
     * Same unchecked cast for per-entry line formatters; a formatter of the wrong argument type
     * fails only when a list is joined with it.
     */
    private fun <T> lines(f: Any) = f as (T) -> String

    /** The tools, each running through its body in MarketsToolsMapper or MarketsToolsRouter. */
    @JvmStatic
    val tools: List<Tool> = listOf(
        Tool("markets", "The markets the server has data for, with their candle intervals; group (india, crypto, ...) and query narrow them.", body(MarketsToolsRouter(20))),
        Tool("quote", "The last price of symbol, its change on the day and its volume.", body(MarketsToolsRouter(21))),
        Tool("watchlist", "The watchlist, with each market's last value and change.", body(MarketsToolsRouter(23))),
        Tool("watchlist_add", "Adds symbol to the watchlist, with an optional note.", body(MarketsToolsRouter(24))),
        Tool("watchlist_remove", "Removes symbol from the watchlist.", body(MarketsToolsRouter(25))),
        Tool("alerts", "The price alerts on the server, of symbol or all.", body(MarketsToolsRouter(26))),
        Tool(
            "alert_create",
            "Creates an alert on symbol: at a price level (crossed from the last price), or on a condition " +
                "({left, op, right, timeframe} as the alerts dialog makes it); note is optional.",
            body(MarketsToolsRouter(27)),
        ),
        Tool("alert_enable", "Turns alert id on or off (enabled: true or false).", body(MarketsToolsRouter(-1))),
        Tool("alert_delete", "Deletes alert id.", body(MarketsToolsMapper(0))),
        Tool("portfolio", "The holdings at the markets' last values, with their gain.", body(MarketsToolsMapper(1))),
        Tool("strategies", "The paper strategies and the account.", body(MarketsToolsMapper(4))),
        Tool("strategy", "Paper strategy id: its legs, value, logic and metrics.", body(MarketsToolsMapper(5))),
        Tool("strategy_positions", "The open positions of paper strategy id.", body(MarketsToolsMapper(6))),
        Tool("strategy_trades", "The last trades (limit, 20 by default) of paper strategy id.", body(MarketsToolsMapper(7))),
        Tool("backtests", "The saved backtests.", body(MarketsToolsMapper(9))),
        Tool(
            "backtest",
            "Backtests entry and exit rules (lists of rules such as \"close > sma(50)\") on symbol at interval (1d by default), " +
                "with capital (10000 by default) and optional fee, stop, take (percent) and maxBars.",
            body(MarketsToolsMapper(8)),
        ),
        Tool("calendar", "The economic releases of the next days (14 by default) of country and impact (High, Medium, Low).", body(MarketsToolsMapper(10))),
        Tool("perpetuals", "The perpetuals board (sort: volume, gainers, losers, high funding, low funding; limit, 10 by default) and the day's liquidations.", body(MarketsToolsRouter(18))),
        Tool("fear_greed", "The crypto fear and greed index.", body(MarketsToolsRouter(19))),
        Tool("summary", "What the user keeps: watchlist, portfolio, alerts and the paper account.", body(MarketsToolsMapper(3))),
        Tool("open_link", "Opens url (http or https) in the browser.", body(MarketsToolsRouter(22))),
    )

    /** Runs tool [name] with [args]; a wrong argument or a failed server call answers with what went wrong. */
    @JvmStatic
    fun call(name: String, args: JsonObject = JsonObject(emptyMap())): String {
        // An unknown name is answered, not thrown, and the answer lists every tool name so the
        // caller can retry.
        val tool = tools.firstOrNull { it.name == name } ?: return "No tool named \"$name\". The tools: ${tools.joinToString(", ") { it.name }}."
        // Only the three exception types below become answers; any other exception from a body
        // reaches the caller of call().
        return try {
            tool.body(args)
        } catch (e: IllegalArgumentException) {
            // require() failures and NumberFormatException (a subclass) land here, so their
            // messages are what the user sees.
            e.message ?: "Wrong arguments for $name."
        } catch (e: HttpException) {
            "The server said: ${e.message}"
        } catch (e: IOException) {
            "Could not reach the server: ${e.message ?: e.javaClass.simpleName}"
        }
    }

    /** The arguments' readers: one as text, one as a number (from a number or a text). */
    private val readText = MarketsToolsRouter(3) as (JsonElement) -> String?
    private val readNum = MarketsToolsRouter(4) as (JsonElement) -> Double?

    @JvmStatic
    fun readString(e: JsonElement): String? = (e as? JsonPrimitive)?.contentOrNull

    @JvmStatic
    fun readNumber(e: JsonElement): Double? = (e as? JsonPrimitive)?.doubleOrNull

    /** Argument [key] as text, trimmed; null when it is missing or blank. */
    private fun JsonObject.text(key: String): String? = this[key]?.let(readText)?.trim()?.ifEmpty { null }

    /**
     * A missing or blank argument becomes an IllegalArgumentException, which call() turns into
     * [message].
     */
    private fun JsonObject.need(key: String, message: String): String = text(key) ?: throw IllegalArgumentException(message)

    /** Argument [key] as a number; null when it is missing, refused when it is not a number. */
    private fun JsonObject.number(key: String): Double? =
        this[key]?.takeIf { it.let(readText) != null }?.let { readNum(it) ?: throw IllegalArgumentException("$key must be a number.") }

    /**
     * Symbols are uppercased so "btc" and "BTC" match the same watchlist entry, quote and alerts.
     */
    private fun JsonObject.symbol() = need("symbol", "Enter the symbol.").uppercase()

    /**
     * Unlike the symbol, the strategy id is passed on exactly as given, only trimmed.
     */
    private fun JsonObject.strategyId() = need("id", "Give the strategy's id (see the strategies).")

    /**
     * The number is truncated before the check: limit 2.7 gives 2, and 0.5 gives 0, which is
     * refused.
     */
    private fun JsonObject.limit(default: Int) = (number("limit")?.toInt() ?: default).also { require(it > 0) { "limit must be above 0." } }

    /** The markets' last values and day changes (the macro strip the boards price with); none when the server fails. */
    private fun prices(): Map<String, Macro> = runCatching { MarketsStore.macro() }.getOrDefault(emptyList()).associateBy { it.symbol }

    // Markets and quotes.

    @JvmStatic
    fun marketsText(args: JsonObject): String {
        // Lowercased because it is compared exactly with each market's group.
        val group = args.text("group")?.lowercase()
        val query = args.text("query")
        // A null parse result counts as no markets. The query matches id or name as a substring,
        // ignoring case, but an alias only as a whole word: "nifty" finds "NIFTY50" by id.
        val shown = InsightsParse.symbols(MarketsStore.get("/actions/markets/insights/symbols")).orEmpty().filter { s ->
            (group == null || s.group == group) &&
                (query == null || s.id.contains(query, true) || s.name.contains(query, true) || s.aliases.any { it.equals(query, true) })
        }
        // This covers both an empty catalogue and a filter that matches nothing.
        if (shown.isEmpty()) return "No markets match."
        // The "; candles of" suffix is built and then dropped when the market lists no intervals,
        // so such lines end at the group.
        return shown.joinToString("\n") { s ->
            "${s.id} — ${s.name} (${s.group})" + s.intervals.joinToString(", ", "; candles of ", transform = lines(MarketsToolsRouter(17))).takeIf { s.intervals.isNotEmpty() }.orEmpty()
        }
    }

    /** An interval in words: "15m" is "15 minutes", "1d" is "1 day". */
    @JvmStatic
    fun marketIntervalsLine(interval: String): String {
        // An interval whose last letter is not m, h, d or w, or an empty one, comes back
        // unchanged.
        val unit = mapOf('m' to "minute", 'h' to "hour", 'd' to "day", 'w' to "week")[interval.lastOrNull()] ?: return interval
        // The count is everything before the unit letter, so "15m" gives "15" and "minute", giving
        // "15 minutes".
        val n = interval.dropLast(1)
        return "$n $unit" + if (n == "1") "" else "s"
    }

    /**
     * The + is added only for zero or rising changes; a fall already carries its minus from the
     * formatter.
     */
    @JvmStatic
    fun quoteText(args: JsonObject): String {
        val q = Markets.quote(args.symbol())
        val f = lines<Double>(MarketsToolsRouter(12))
        return "${q.symbol}: ${f(q.price)}, ${if (q.change >= 0) "+" else ""}${f(q.change)} (${pct(q.changePct)}) on the day, volume ${f(q.volume)}"
    }

    // The watchlist and the portfolio, kept in the app.

    @JvmStatic
    fun watchlistText(args: JsonObject): String {
        // Read from the key-value store, so an empty watchlist answers without contacting the
        // server.
        val items = MarketsStore.watchlist()
        if (items.isEmpty()) return "The watchlist is empty."
        // prices() is fetched once for the whole list. If the macro call fails, the entries still
        // show, only without values.
        return "Watchlist:\n" + items.joinToString("\n", transform = lines(PlotMarketsMapper(prices(), 1)))
    }

    /** A watchlist entry with its market's last value and day change when known. */
    @JvmStatic
    fun entryLine(lookup: Map<String, Macro>, p: Pair<String, String>): String =
        MarketBoard.pairLabel(p) + lookup[p.first]?.let { ": ${priceShort(it.value)} (${pct(it.changePct)})" }.orEmpty()

    /**
     * Drops the note, so listings built with it show bare symbols.
     */
    @JvmStatic
    fun watchEntryLabel(p: Pair<String, String>): String = p.first

    /**
     * Echoes the list after a change so the caller sees the new state in the same answer.
     */
    private fun watchlistNow(items: List<Pair<String, String>>) =
        if (items.isEmpty()) "The watchlist is empty." else "The watchlist: ${items.joinToString(", ", transform = lines(MarketsToolsMapper(2)))}."

    /**
     * The symbol is read with text() rather than symbol(), so a missing one is answered through
     * watchRefusal's message instead of an exception.
     */
    @JvmStatic
    fun addToWatchlist(args: JsonObject): String {
        val symbol = args.text("symbol")?.uppercase().orEmpty()
        val items = MarketsStore.watchlist()
        // Comparison is on the uppercased symbol, so "btc" is refused when "BTC" is kept.
        MarketBoard.watchRefusal(symbol, items)?.let { return it }
        // An absent note becomes empty, and MarketBoard then stores the bare symbol.
        val now = items + (symbol to args.text("note").orEmpty())
        // The whole list is rewritten under mk_watch; there is no per-entry write.
        MarketsStore.saveWatchlist(now)
        return "Added $symbol. " + watchlistNow(now)
    }

    /**
     * The missing-symbol case throws through need(), unlike addToWatchlist.
     */
    @JvmStatic
    fun removeFromWatchlist(args: JsonObject): String {
        val symbol = args.symbol()
        val items = MarketsStore.watchlist()
        if (items.none { it.first == symbol }) return "$symbol is not in the watchlist."
        // Removes every entry with that symbol, including duplicates.
        val now = items.filter { it.first != symbol }
        MarketsStore.saveWatchlist(now)
        return "Removed $symbol. " + watchlistNow(now)
    }

    /**
     * Cost includes fees, but value does not subtract them.
     */
    @JvmStatic
    fun portfolioText(args: JsonObject): String {
        val holdings = MarketsStore.holdings()
        if (holdings.isEmpty()) return "No holdings yet."
        val last = prices()
        // Example: 10 at 100 with fees 5 costs 1005.
        val cost = holdings.sumOf { it.qty * it.price + it.fees }
        // A holding with no last value is valued at its buy price, so it adds only its fees as
        // loss. At a last value of 110, the holding above is worth 1100, a gain of 95, about
        // +9.45%.
        val value = holdings.sumOf { it.qty * (last[it.symbol]?.value ?: it.price) }
        // The cost > 0 guard keeps the percentage at 0 rather than dividing by zero when every
        // stored quantity or price is zero.
        return holdings.joinToString("\n", transform = lines(PlotMarketsMapper(last, 0))) +
            "\nCost ${priceShort(cost)}, value ${priceShort(value)}, gain ${priceShort(value - cost)} (${pct(if (cost > 0) (value / cost - 1) * 100 else 0.0)})"
    }

    /** A holding with its market's last value and its gain after fees, when known. */
    @JvmStatic
    fun holdingLine(lookup: Map<String, Macro>, h: Holding): String =
        MarketBoard.holdingLabel(h) + lookup[h.symbol]?.let { "; now ${priceShort(it.value)}, gain ${priceShort(h.qty * (it.value - h.price) - h.fees)}" }.orEmpty()

    /** What the user keeps: the watchlist, the portfolio, the alerts and the paper account. */
    @JvmStatic
    fun summaryText(args: JsonObject): String {
        // Unlike prices(), the alerts() and Paper.state() calls here are not caught inside, so one
        // failing server call replaces the whole summary with call()'s error answer.
        val watch = MarketsStore.watchlist()
        val holdings = MarketsStore.holdings()
        val alerts = MarketsStore.alerts()
        val paper = Paper.state()
        return listOf(
            "Watchlist (${watch.size}): " + watch.joinToString(", ", transform = lines(MarketsToolsRouter(14))).ifEmpty { "empty" },
            "Portfolio (${holdings.size}): " + holdings.joinToString("; ", transform = lines(MarketsToolsRouter(15))).ifEmpty { "empty" },
            "Alerts: ${alerts.size}, ${alerts.count { enabled(it) }} on",
            "Paper: ${paper.strategies.size} strategies, ${paper.live} live, ${Paper.money(paper.value)} on ${Paper.money(paper.capital)} (P&L ${Paper.money(paper.pnl)})",
        ).joinToString("\n")
    }

    // Alerts, kept on the server.

    private fun enabled(a: JsonObject) = (a["enabled"] as? JsonPrimitive)?.booleanOrNull == true

    /**
     * The formatter for an alert's condition JSON, held once for every alertLine.
     */
    private val condition = lines<JsonElement>(MarketsToolsRouter(28))

    /** "a1 NIFTY50: RSI(14) < 30 on 1h, on — buy the dip". */
    private fun alertLine(a: JsonObject): String =
        "${a.text("id")} ${a.text("symbol")}: ${condition(a["condition"] ?: JsonObject(emptyMap()))}, ${if (enabled(a)) "on" else "off"}" +
            a.text("note")?.let { " — $it" }.orEmpty()

    /**
     * Delegates to MarketsStore, where a non-object condition reads as "?".
     */
    @JvmStatic
    fun conditionText(condition: JsonElement): String = MarketsStore.conditionText(condition)

    /**
     * Without a symbol, every alert on the server is listed.
     */
    @JvmStatic
    fun alertsText(args: JsonObject): String {
        val symbol = args.text("symbol")?.uppercase()
        val alerts = MarketsStore.alerts(symbol)
        // The empty answer names the symbol when one was given.
        if (alerts.isEmpty()) return if (symbol == null) "No alerts." else "No alerts on $symbol."
        return alerts.joinToString("\n", transform = ::alertLine)
    }

    /**
     * A condition object, when present, wins over price, and the price argument is then ignored.
     */
    @JvmStatic
    fun createAlert(args: JsonObject): String {
        val symbol = args.symbol()
        // A condition that is present but not an object falls through to the price path.
        val condition = args["condition"] as? JsonObject ?: run {
            val level = args.text("price") ?: throw IllegalArgumentException("Give the price level or the condition.")
            // The last price is looked up only to pass on; a failed quote hands over null instead
            // of failing the call.
            levelCondition(level, runCatching { Markets.quote(symbol).price }.getOrNull())
                ?: throw IllegalArgumentException("The price level must be a number above 0.")
        }
        // The answer shows the alert as the server returned it, with its id.
        return "Created " + alertLine(MarketsStore.createAlert(symbol, condition, args.text("note").orEmpty()))
    }

    @JvmStatic
    fun alertEnable(args: JsonObject): String {
        val id = args.need("id", "Give the alert's id (see the alerts).")
        // toBooleanStrictOrNull takes only "true" or "false" exactly; "True", "yes" or "1" are
        // refused.
        val on = args.text("enabled")?.toBooleanStrictOrNull() ?: throw IllegalArgumentException("enabled must be true or false.")
        return "Turned ${if (on) "on" else "off"} " + alertLine(MarketsStore.setAlertEnabled(id, on))
    }

    @JvmStatic
    fun deleteAlert(args: JsonObject): String {
        val id = args.need("id", "Give the alert's id (see the alerts).")
        // The answer says "Deleted" whenever the server call did not throw.
        MarketsStore.deleteAlert(id)
        return "Deleted alert $id."
    }

    // The boards and the calendar, from the server.

    @JvmStatic
    fun perpBoardText(args: JsonObject): String {
        // The sort is matched after lowercasing, so "High Funding" works. An unknown sort is
        // refused before any server call.
        val order: Comparator<PerpRow> = when (args.text("sort")?.lowercase() ?: "volume") {
            "volume" -> compareByDescending { it.quoteVol }
            "gainers" -> compareByDescending { it.change24 }
            "losers" -> compareBy { it.change24 }
            "high funding" -> compareByDescending { it.fundingPct }
            "low funding" -> compareBy { it.fundingPct }
            else -> throw IllegalArgumentException("sort is volume, gainers, losers, high funding or low funding.")
        }
        // Also checked before the server calls, so a bad limit costs no network round trip.
        val limit = args.limit(10)
        // Fetched ahead of the board; its first row is the largest, which the last line names.
        val (liquidations, total) = MarketsStore.liquidations()
        // Sorting happens before take, so limit 5 with "losers" gives the five biggest falls.
        return MarketsStore.perps().sortedWith(order).take(limit).joinToString("\n", transform = lines(MarketsToolsRouter(2))) +
            "\nLiquidations in 24 h: ${usd(total)}" + liquidations.firstOrNull()?.let { (s, side, v) -> ", the largest $s $side ${usd(v)}" }.orEmpty()
    }

    /** "BTC: 110,330, +1.57% in 24 h, funding +0.0100% / 8 h, volume $20.12B". */
    @JvmStatic
    fun perpLine(p: PerpRow): String =
        "${p.symbol}: ${priceShort(p.price)}, ${pct(p.change24)} in 24 h, funding ${String.format(Locale.US, "%+.4f", p.fundingPct)}% / 8 h, volume ${usd(p.quoteVol)}"

    /**
     * Example: 2.5e9 gives "$2.50B", 3.4e6 gives "$3.40M", 12345 gives "$12,345". Negative values
     * always take the last branch.
     */
    private fun usd(v: Double) = "$" + when {
        v >= 1e9 -> String.format(Locale.US, "%.2fB", v / 1e9)
        v >= 1e6 -> String.format(Locale.US, "%.2fM", v / 1e6)
        else -> String.format(Locale.US, "%,.0f", v)
    }

    @JvmStatic
    fun fearGreedText(args: JsonObject): String = MarketsStore.fearGreed().let { (v, label) -> "Fear and greed: $v of 100, $label." }

    @JvmStatic
    fun calendarText(args: JsonObject): String {
        // Fractional days are truncated before the range check, so 7.9 gives 7 and 0.5 gives 0,
        // which is refused.
        val days = args.number("days")?.toInt() ?: 14
        require(days in 1..31) { "days must be from 1 to 31." }
        // Lowercasing, then capitalising the first letter, turns "HIGH" or "high" into "High".
        // Since "All" is in IMPACTS, "all" is accepted too.
        val impact = args.text("impact")?.lowercase()?.replaceFirstChar { it.uppercase() } ?: "All"
        require(impact in IMPACTS) { "impact is High, Medium or Low." }
        // The country is uppercased to match; an absent country or impact passes "All" to
        // calendarFilter.
        val shown = calendarFilter(MarketsStore.calendar(days = days), args.text("country")?.uppercase() ?: "All", impact)
        return if (shown.isEmpty()) "No releases in the next $days days." else shown.joinToString("\n", transform = lines(MarketsToolsRouter(1)))
    }

    /**
     * The list's order matters: an impact number indexes it directly, so 1 is Low, 2 Medium and 3
     * High.
     */
    private val IMPACTS = listOf("All", "Low", "Medium", "High")

    /** "2025-06-05 18:00 US: Initial jobless claims, Medium impact, forecast 220K, previous 215K". */
    @JvmStatic
    fun eventLine(e: EconEvent): String {
        // Each figure gets the event's unit appended, and "–" stands for a missing figure.
        fun fig(v: Double?) = v?.let { MarketBoard.num(it) + e.unit } ?: "–"
        // coerceAtLeast keeps 0 or negative impacts off "All", and getOrElse shows "Low" above 3.
        return "${e.date} ${e.time} ${e.country}: ${e.title}, ${IMPACTS.getOrElse(e.impact.coerceAtLeast(1)) { "Low" }} impact, forecast ${fig(e.forecast)}, previous ${fig(e.previous)}"
    }

    // Paper strategies and backtests.

    @JvmStatic
    fun strategyListText(args: JsonObject): String {
        // An empty strategy list answers before the account line, even when the account has
        // capital.
        val s = Paper.state()
        if (s.strategies.isEmpty()) return "No paper strategies yet."
        // When the account is offline, the note says these figures are the server's last answer.
        return "Paper account${if (s.offline) " (offline: the server's last answer)" else ""}: ${Paper.money(s.value)} on ${Paper.money(s.capital)}, " +
            "P&L ${Paper.money(s.pnl)}, ${s.live} live\n" + s.strategies.joinToString("\n", transform = lines(MarketsToolsMapper(11)))
    }

    /** Paper strategy id: its line, its logic and the metrics the Strategies tab shows. */
    @JvmStatic
    fun strategyDetailText(args: JsonObject): String {
        // A missing id fails before any Paper call.
        val id = args.strategyId()
        val s = Paper.detail(id)
        // Paper.metrics takes the second element of each equity and hold entry, plus the
        // strategy's trades fetched separately. Each metric is then worded by metricText.
        val metrics = Paper.metrics(s.equity.map { it[1] }, s.hold.map { it[1] }, Paper.trades(id)).map { (k, v) -> "$k: " + metricText(k, v) }
        return Paper.strategyLine(s) + "\n" + (listOf("Logic: ${s.logic}") + metrics).joinToString("\n", transform = lines(MarketsToolsMapper(13)))
    }

    @JvmStatic
    fun strategyPositionsText(args: JsonObject): String {
        // A missing id is refused before positions are fetched.
        val id = args.strategyId()
        val p = Paper.positions(id)
        return if (p.isEmpty()) "No open positions in $id." else p.joinToString("\n", transform = lines(MarketsToolsMapper(12)))
    }

    @JvmStatic
    fun strategyTradesText(args: JsonObject): String {
        val id = args.strategyId()
        // The limit is validated before the trades are fetched.
        val limit = args.limit(20)
        val t = Paper.trades(id)
        // takeLast keeps the final limit entries in the order Paper.trades returns them.
        return if (t.isEmpty()) "No trades in $id yet." else t.takeLast(limit).joinToString("\n", transform = lines(MarketsToolsRouter(0)))
    }

    /**
     * SimpleDateFormat keeps mutable state, so each call builds its own rather than sharing one
     * across threads.
     */
    @JvmStatic
    fun tradeLine(t: PaperTrade): String = Paper.tradeLine(SimpleDateFormat("d MMM yyyy", Locale.US), t)

    /** A backtest's stats: "return +12.30%, holding +8.10%, max drawdown -5.20%, 4 trades, win rate 50.00%". */
    private fun statsText(s: JsonObject): String {
        // A present but non-numeric stat throws through number(), so one bad saved stat fails the
        // whole listing.
        fun p(key: String, sign: Double = 1.0) = s.number(key)?.let { pct(it * sign) } ?: "–"
        // The stored drawdown is flipped in sign, so 5.2 shows as -5.20%. The win rate's + is
        // stripped because a rate has no direction.
        return "return ${p("returnPct")}, holding ${p("holdPct")}, max drawdown ${p("maxDrawdownPct", -1.0)}, " +
            "${s.number("trades")?.toInt() ?: 0} trades, win rate ${p("winRatePct").removePrefix("+")}"
    }

    /**
     * Only the saved list in the key-value store is read; no server call is made.
     */
    @JvmStatic
    fun backtestsText(args: JsonObject): String {
        val saved = MarketsStore.savedBacktests()
        if (saved.isEmpty()) return "No saved backtests."
        // Each line takes the symbol and interval from the request that was saved with it.
        return saved.joinToString("\n") { "${it.name}: ${it.request.text("symbol")} ${it.request.text("interval")}, ${statsText(it.stats)}" }
    }

    /**
     * Every argument is checked before the server call, so a bad fee or stop never reaches the
     * server.
     */
    @JvmStatic
    fun runBacktest(args: JsonObject): String {
        val symbol = args.need("symbol", "Enter a symbol").uppercase()
        // A rule list takes its text elements and skips the rest; otherwise a single text becomes
        // a one-rule list. Each text goes through readRule.
        fun rules(key: String) = ((args[key] as? JsonArray)?.mapNotNull(readText) ?: listOfNotNull(args.text(key))).map(::readRule)
        val entry = rules("entry")
        // Only the entry list must be non-empty; with no exit rules, the exit list goes empty.
        require(entry.isNotEmpty()) { "Write an entry rule, such as close > sma(50)" }
        val name = args.text("name") ?: "Rules"
        val request = buildJsonObject {
            put("name", name)
            put("rules", RuleSet(name, entry, rules("exit")).toJson())
            put("symbol", symbol)
            put("interval", args.text("interval") ?: "1d")
            // Without capital, 10000 is used; the interval defaults to "1d".
            put("capital", args.number("capital") ?: 10_000.0)
            // Optional numbers are put only when given, so the server applies its own defaults for
            // the rest.
            listOf("fee", "stop", "take", "maxBars").forEach { k -> args.number(k)?.let { put(k, it) } }
        }
        // No compare set is sent, so the answer reads the first name and stats.
        val r = MarketsStore.runBacktest(request)
        return "${r.names[0]} on ${r.symbol} ${r.interval}: ${statsText(r.stats[0])}"
    }

    // Links.

    @JvmStatic
    fun openLink(args: JsonObject): String {
        // The raw text is kept for the answer; only its parsed form is checked.
        val url = args.text("url")
        val uri = url?.let(Uri::parse)
        require(uri != null && uri.scheme in listOf("http", "https") && !uri.host.isNullOrEmpty()) { "Give a web address (http or https)." }
        return try {
            // The flag is needed because the Application context has no activity task to start the
            // browser in.
            MarketsEnv.app.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            "Opened $url."
        } catch (e: ActivityNotFoundException) {
            "No app here opens $url."
        }
    }
}
