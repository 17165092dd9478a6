package `fun`.harshit.studymarkets.data

import `fun`.harshit.studymarkets.MarketsStore

/** Market data from the user's server: candles (with a fallback source), quotes and symbols. */
object Markets {
    /** The client the loads go through: the app's store, which reaches the server through the one HTTP client. */
    @JvmStatic
    fun createClient(): MarketsStore = MarketsStore

    /** The primary source of [load]: the server's candles route. */
    @JvmStatic
    fun onPrimary(symbol: String, range: String, limit: Int, end: Long?): Any = TODO("#7")

    /** The fallback source of [load]: the candles of the server's insights chart. */
    @JvmStatic
    fun onFallback(symbol: String, range: String, limit: Int, end: Long?): Any = TODO("#7")
}
