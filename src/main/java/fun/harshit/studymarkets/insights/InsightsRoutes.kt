/*
 * Builds the request paths for the insights and analyst endpoints; the repos also use these paths
 * as cache keys.
 */
package `fun`.harshit.studymarkets.insights

import java.net.URLEncoder

object InsightsRoutes {
    /**
     * The symbol and the id are form-encoded as UTF-8, so a space becomes "+". The date and
     * interval are inserted as given.
     */
    private fun enc(s: String): String = URLEncoder.encode(s, "UTF-8")
    const val BASE = "/actions/markets/insights"
    const val SYMBOLS = "$BASE/symbols"
    const val MONTH = "$BASE/month"
    const val ASK = "/actions/markets/analyst/ask"
    fun overview(date: String?): String = "$BASE/overview" + (if (date != null) "?date=$date" else "")
    fun chart(symbol: String, interval: String, limit: Int): String = "$BASE/chart?symbol=${enc(symbol)}&interval=$interval&limit=$limit"
    fun events(date: String, days: Int): String = "$BASE/events?date=$date&days=$days"
    fun event(id: String): String = "$BASE/events/${enc(id)}"
    fun job(id: String): String = "/actions/markets/analyst/jobs/${enc(id)}"
    /**
     * Daily charts ask for 260 points, and every other interval asks for 240.
     */
    fun limit(interval: String): Int = if (interval == "1d") 260 else 240
}
