package `fun`.harshit.studymarkets.data

/** One perpetual contract of the crypto board: base ticker ("BTC"), last price, 24 h change and funding per 8 h in percent, 24 h quote volume. */
data class PerpRow(val symbol: String, val price: Double, val change24: Double, val fundingPct: Double, val quoteVol: Double)

/** A portfolio holding: symbol, quantity, average buy price and the fees paid. */
data class Holding(val symbol: String, val qty: Double, val price: Double, val fees: Double)

/** An economic release of the calendar: its country, impact (1 low to 3 high), date and time, and figures. */
data class EconEvent(
    val id: String,
    val title: String,
    val country: String,
    val impact: Int,
    val date: String,
    val time: String,
    val forecast: Double?,
    val previous: Double?,
    val unit: String,
)

/** The texts of the boards' entries: watchlist pairs (symbol, note) and holdings. */
object MarketBoard {
    @JvmStatic
    fun pairLabel(p: Pair<String, String>): String = TODO("#8")

    @JvmStatic
    fun holdingLabel(h: Holding): String = TODO("#8")

    @JvmStatic
    fun pairValue(p: Pair<String, String>): String = TODO("#8")
}
