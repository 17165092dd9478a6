package `fun`.harshit.studymarkets.data

import `fun`.harshit.studymarkets.MarketsStore
import `fun`.harshit.studymarkets.insights.Candle
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import java.io.IOException
import java.net.URLEncoder

/** A quote: the last price, its change on the previous close (and in percent) and the day's volume. */
@Serializable
data class Quote(val symbol: String, val price: Double, val change: Double, val changePct: Double, val volume: Double)

/** A symbol the server has market data for, with its name and group (india, crypto, ...). */
@Serializable
data class MarketSymbol(val id: String, val name: String, val group: String = "")

/** Market data from the user's server: candles (with a fallback source), quotes and symbols. */
object Markets {
    /** The client the loads go through. */
    @Suppress("UNCHECKED_CAST")
    private val client: MarketsStore by lazy(DataSupplier(1) as () -> MarketsStore)

    /** The client: the app's store, which reaches the server through the one HTTP client. */
    @JvmStatic
    fun createClient(): MarketsStore = MarketsStore

    /** How many candles a chart of [range] (its interval: 5m, 15m, 1h, 1d, 1w) loads. */
    fun limitFor(range: String): Int = if (range == "1w") 104 else 250

    /**
     * The latest candles of [symbol] at [range], oldest first: from the primary source, else from
     * the fallback; when both fail (or give none), the primary's failure is thrown. Blocking.
     */
    fun load(symbol: String, range: String): List<Candle> {
        var failure: Exception? = null
        for (kind in 0..1) {
            try {
                @Suppress("UNCHECKED_CAST")
                val got = (MarketsLoadCaller(symbol, kind, range) as (Int, Long?) -> List<Candle>)(limitFor(range), null)
                if (got.isNotEmpty()) return got
                failure = failure ?: IOException("No candles for $symbol")
            } catch (e: Exception) {
                failure = failure ?: e
            }
        }
        throw failure!!
    }

    /** The primary source of [load]: the server's candles route; [end] (epoch ms) bounds them, null for the latest. */
    @JvmStatic
    fun onPrimary(symbol: String, range: String, limit: Int, end: Long?): Any =
        candles(client.get("/actions/markets/candles?symbol=${enc(symbol)}&range=${enc(range)}&limit=$limit" + (end?.let { "&end=$it" } ?: "")))

    /** The fallback source of [load]: the candles of the server's insights chart. */
    @JvmStatic
    fun onFallback(symbol: String, range: String, limit: Int, end: Long?): Any =
        candles(client.get("/actions/markets/insights/chart?symbol=${enc(symbol)}&interval=${enc(range)}&limit=$limit"))
            .filter { end == null || it.t < end }

    /** The candles of an answer: arrays `[t, o, h, l, c, v?]`, sorted by time; malformed ones are dropped. */
    fun candles(answer: JsonElement): List<Candle> = ((answer.jsonObject["candles"] as? JsonArray) ?: JsonArray(emptyList())).mapNotNull { e ->
        val a = e as? JsonArray ?: return@mapNotNull null
        val v = a.map { it.jsonPrimitive.doubleOrNull }
        if (a.size < 5 || v.take(5).any { it == null }) return@mapNotNull null
        Candle(a[0].jsonPrimitive.longOrNull ?: v[0]!!.toLong(), v[1]!!, v[2]!!, v[3]!!, v[4]!!, v.getOrNull(5) ?: 0.0)
    }.sortedBy { it.t }

    /** The quote of [symbol]; blocking. */
    fun quote(symbol: String): Quote = MarketsStore.json.decodeFromJsonElement(Quote.serializer(), client.get("/actions/markets/quote?symbol=${enc(symbol)}"))

    /** The symbols the server has data for; blocking. */
    fun symbols(): List<MarketSymbol> = MarketsStore.json.decodeFromJsonElement(ListSerializer(MarketSymbol.serializer()), client.get("/actions/markets/symbols").jsonArray)

    fun enc(s: String): String = URLEncoder.encode(s, "UTF-8")
}
