package `fun`.harshit.studymarkets

import api.KeelHttp
import `fun`.harshit.studymarkets.ui.BtResult
import `fun`.harshit.studymarkets.ui.Saved
import `fun`.harshit.studymarkets.data.Indicators
import `fun`.harshit.studymarkets.data.Inst
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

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

    // Backtests (issue 9): the run and the saved list, for the Backtest tab and MarketsTools.

    /**
     * Runs a backtest on the server; blocking. [request] holds `rules` (the rules JSON: name, entry
     * and exit lists of {name, left, op, right}), `compare` (more rules JSON), `symbol`, `interval`,
     * `capital`, and optionally `fee`, `stop`, `take` (percent) and `maxBars`.
     */
    fun runBacktest(request: JsonObject): BtResult = BtResult.from(post("/actions/markets/backtest", request).jsonObject)

    /** The saved backtests, kept under `btg_saved`. */
    fun savedBacktests(): List<Saved> =
        kvGet("btg_saved")?.let { runCatching { json.decodeFromString(ListSerializer(Saved.serializer()), it) }.getOrNull() }.orEmpty()

    // Charts (issue 7).

    /** The chart's indicators, kept as JSON under mk_ind; the defaults until some are kept. */
    var indicators: List<Inst>
        get() = kvGet("mk_ind")?.let { runCatching { json.decodeFromString(ListSerializer(Inst.serializer()), it) }.getOrNull() } ?: Indicators.DEFAULTS
        set(value) = kvPut("mk_ind", json.encodeToString(ListSerializer(Inst.serializer()), value))
}
