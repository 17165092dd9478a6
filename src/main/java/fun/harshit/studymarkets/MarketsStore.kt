package `fun`.harshit.studymarkets

import api.KeelHttp
import `fun`.harshit.studymarkets.data.EconEvent
import `fun`.harshit.studymarkets.data.Holding
import `fun`.harshit.studymarkets.data.MarketBoard
import `fun`.harshit.studymarkets.data.MarketsToolsRouter
import `fun`.harshit.studymarkets.data.PerpRow
import `fun`.harshit.studymarkets.ui.BtResult
import `fun`.harshit.studymarkets.ui.Macro
import `fun`.harshit.studymarkets.ui.Saved
import `fun`.harshit.studymarkets.data.Indicators
import `fun`.harshit.studymarkets.data.Inst
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.net.URLEncoder
import java.time.LocalDate

/**
 * The app's store that the screens hand around: what the app keeps in the "markets" key-value
 * store, and the calls to the user's server.
 */
object MarketsStore {
    val json = Json { ignoreUnknownKeys = true; isLenient = true }

    fun kvGet(key: String): String? = MarketsEnv.kvGet(key)

    fun kvPut(key: String, value: String) = MarketsEnv.kvPut(key, value)

    /** GETs [path] from the server as JSON; blocking, so call it off the main thread. */
    fun get(path: String): JsonElement = json.parseToJsonElement(KeelHttp.get(path))

    /** POSTs [body] to [path] and returns the answer as JSON; blocking. */
    fun post(path: String, body: JsonElement): JsonElement = json.parseToJsonElement(KeelHttp.post(path, body.toString()).ifBlank { "{}" })

    /** DELETEs [path]; blocking. */
    fun delete(path: String): JsonElement = json.parseToJsonElement(KeelHttp.delete(path).ifBlank { "{}" })

    // Plot: the server's market data that plot sources and FundingCompare read.

    /** Daily candles of [symbol], as the insights chart gives them; blocking. */
    fun plotCandles(symbol: String): JsonElement = get("/actions/markets/insights/chart?symbol=${URLEncoder.encode(symbol, "UTF-8")}&interval=1d&limit=240")

    /** Funding rates of [symbols] at each venue, with their history; blocking. */
    fun funding(symbols: List<String>): JsonElement = get("/actions/markets/funding?symbols=${URLEncoder.encode(symbols.joinToString(","), "UTF-8")}")

    // Backtests: the run and the saved list, for the Backtest tab and MarketsTools.

    /**
     * Runs a backtest on the server; blocking. [request] holds `rules` (the rules JSON: name, entry
     * and exit lists of {name, left, op, right}), `compare` (more rules JSON), `symbol`, `interval`,
     * `capital`, and optionally `fee`, `stop`, `take` (percent) and `maxBars`.
     */
    fun runBacktest(request: JsonObject): BtResult = BtResult.from(post("/actions/markets/backtest", request).jsonObject)

    /** The saved backtests, kept under `btg_saved`. */
    fun savedBacktests(): List<Saved> =
        kvGet("btg_saved")?.let { runCatching { json.decodeFromString(ListSerializer(Saved.serializer()), it) }.getOrNull() }.orEmpty()

    // Charts.

    /** The chart's indicators, kept as JSON under mk_ind; the defaults until some are kept. */
    var indicators: List<Inst>
        get() = kvGet("mk_ind")?.let { runCatching { json.decodeFromString(ListSerializer(Inst.serializer()), it) }.getOrNull() } ?: Indicators.DEFAULTS
        set(value) = kvPut("mk_ind", json.encodeToString(ListSerializer(Inst.serializer()), value))

    // Boards: the watchlist and portfolio kept here, and the server's crypto board, fear
    // and greed, liquidations, macro strip, calendar and alerts, for the board screens and MarketsTools.

    /** The watchlist, (symbol, note) pairs kept under `mk_watch`. */
    fun watchlist(): List<Pair<String, String>> = MarketBoard.pairs(kvGet("mk_watch"))

    @Suppress("UNCHECKED_CAST")
    fun saveWatchlist(items: List<Pair<String, String>>) = kvPut("mk_watch", items.joinToString(";", transform = MarketsToolsRouter(16) as (Pair<String, String>) -> String))

    /** The portfolio, kept under `mk_port`. */
    fun holdings(): List<Holding> = MarketBoard.holdings(kvGet("mk_port"))

    fun saveHoldings(items: List<Holding>) = kvPut("mk_port", items.joinToString(";") { MarketBoard.holdingValue(it) })

    /** The perpetuals board, the busiest first. Blocking, as are the other server calls. */
    fun perps(): List<PerpRow> = json.decodeFromJsonElement(get("/actions/markets/perps").jsonObject["rows"]!!)

    /** The fear and greed index: its value (0 to 100) and label. */
    fun fearGreed(): Pair<Int, String> = get("/actions/markets/feargreed").jsonObject.let { it.int("value") to it.str("label") }

    /** The liquidations of the last 24 h: (symbol, side, USD) rows, the largest first, and their total. */
    fun liquidations(): Pair<List<Triple<String, String, Double>>, Double> = get("/actions/markets/liquidations").jsonObject.let { o ->
        o["rows"]!!.jsonArray.map { r -> r.jsonObject.let { Triple(it.str("symbol"), it.str("side"), it.num("usd") ?: 0.0) } } to (o.num("total") ?: 0.0)
    }

    /** The macro strip: every market's last close and change on the day. */
    fun macro(): List<Macro> = get("/actions/markets/macro").jsonObject["rows"]!!.jsonArray.map { r ->
        r.jsonObject.let { Macro(it.str("symbol"), it.str("label"), it.str("group"), it.num("value") ?: 0.0, it.num("changePct") ?: 0.0) }
    }

    /** The economic releases of the [days] days from [from] (the insights calendar of the server). */
    fun calendar(from: LocalDate = LocalDate.now(), days: Int = 14): List<EconEvent> =
        get("/actions/markets/insights/events?date=$from&days=$days").jsonObject["events"]!!.jsonArray.map { e ->
            e.jsonObject.let {
                EconEvent(
                    it.str("id"), it.str("title"), it.str("country"), it.int("importance"), it.str("date"),
                    it.str("time_ist").substringAfter('T').take(5), it.num("forecast"), it.num("previous"), it.str("unit"),
                )
            }
        }

    /** The alerts kept on the server, of [symbol] or all. */
    fun alerts(symbol: String? = null): List<JsonObject> =
        get("/actions/markets/alerts" + (symbol?.let { "?symbol=" + java.net.URLEncoder.encode(it, "UTF-8") } ?: "")).jsonObject["alerts"]!!.jsonArray.map { it.jsonObject }

    /** Creates an alert on [symbol] when [condition] holds; the server refuses a bad one with its reason. */
    fun createAlert(symbol: String, condition: JsonObject, note: String = ""): JsonObject =
        post("/actions/markets/alerts", JsonObject(mapOf("symbol" to JsonPrimitive(symbol), "condition" to condition, "note" to JsonPrimitive(note)))).jsonObject

    fun setAlertEnabled(id: String, on: Boolean): JsonObject =
        post("/actions/markets/alerts/$id/enable", JsonObject(mapOf("enabled" to JsonPrimitive(on)))).jsonObject

    fun deleteAlert(id: String) {
        delete("/actions/markets/alerts/$id")
    }

    /** An alert condition as a sentence: "RSI(14) < 30 on 1d", "close crosses above 112000 on 1h". */
    fun conditionText(condition: JsonElement): String {
        val c = condition as? JsonObject ?: return "?"
        fun side(e: JsonElement?): String {
            val o = e as? JsonObject ?: return "?"
            val text = when (o.str("source")) {
                "value" -> o.num("value")?.let { MarketBoard.num(it) } ?: "?"
                "indicator" -> if (o.str("indicator").isEmpty()) "?" else o.str("indicator").uppercase() +
                    (o["params"] as? JsonArray)?.takeIf { it.isNotEmpty() }?.joinToString(",", "(", ")") { p -> p.jsonPrimitive.doubleOrNull?.let { MarketBoard.num(it) } ?: "?" }.orEmpty() +
                    o.str("field").takeIf { it.isNotEmpty() && it != "value" }?.let { ".$it" }.orEmpty()
                else -> o.str("field").ifEmpty { "close" }
            }
            val offset = o.int("offset")
            return if (offset > 0) "$text $offset bar${if (offset == 1) "" else "s"} ago" else text
        }
        return "${side(c["left"])} ${c.str("op")} ${side(c["right"])} on ${c.str("timeframe")}"
    }

    private fun JsonObject.str(key: String) = (this[key] as? JsonPrimitive)?.contentOrNull.orEmpty()

    private fun JsonObject.num(key: String) = (this[key] as? JsonPrimitive)?.doubleOrNull

    private fun JsonObject.int(key: String) = (this[key] as? JsonPrimitive)?.let { it.intOrNull ?: it.doubleOrNull?.toInt() } ?: 0
}
