package `fun`.harshit.studymarkets.data

import kotlinx.serialization.Serializable
import java.math.BigDecimal

/** One perpetual contract of the crypto board: base ticker ("BTC"), last price, 24 h change and funding per 8 h in percent, 24 h quote volume. */
@Serializable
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

/**
 * The boards' entries as the app keeps them (`;` between entries, `|` between fields) and shows them:
 * watchlist pairs (symbol, note) and holdings.
 */
object MarketBoard {
    /** "BTCUSD — long term" or, without a note, the symbol. */
    @JvmStatic
    fun pairLabel(p: Pair<String, String>): String = if (p.second.isBlank()) p.first else "${p.first} — ${p.second}"

    /** "RELIANCE: 10 at 2450, fees 20". */
    @JvmStatic
    fun holdingLabel(h: Holding): String =
        "${h.symbol}: ${num(h.qty)} at ${num(h.price)}" + if (h.fees != 0.0) ", fees ${num(h.fees)}" else ""

    /** A watchlist pair as it is kept: "SYMBOL|note", or the symbol alone. */
    @JvmStatic
    fun pairValue(p: Pair<String, String>): String = if (p.second.isBlank()) p.first else "${p.first}|${clean(p.second)}"

    /** A holding as it is kept: "SYMBOL|qty|price|fees". */
    fun holdingValue(h: Holding): String = listOf(h.symbol, num(h.qty), num(h.price), num(h.fees)).joinToString("|")

    /** The pairs kept in [text]; blank entries are skipped. */
    fun pairs(text: String?): List<Pair<String, String>> = entries(text).map { it.substringBefore('|') to it.substringAfter('|', "") }

    /** The holdings kept in [text]; an entry whose numbers do not read is skipped. */
    fun holdings(text: String?): List<Holding> = entries(text).mapNotNull { e ->
        val f = e.split('|')
        val n = f.drop(1).map { it.toDoubleOrNull() }
        if (n.size < 2 || n[0] == null || n[1] == null) null else Holding(f[0], n[0]!!, n[1]!!, n.getOrNull(2) ?: 0.0)
    }

    /** Why [symbol] cannot join [items] (empty, or there already); null when it can. */
    fun watchRefusal(symbol: String, items: List<Pair<String, String>>): String? = when {
        symbol.isBlank() -> "Type a symbol to add."
        items.any { it.first == symbol } -> "$symbol is already in the watchlist."
        else -> null
    }

    /** The holding the add form describes; a field that is empty or not a number is refused with its message. */
    fun holding(symbol: String, qty: String, price: String, fees: String): Holding {
        val s = symbol.trim().uppercase()
        require(s.isNotEmpty() && ';' !in s && '|' !in s) { "Enter the symbol." }
        val q = qty.trim().toDoubleOrNull()
        require(q != null && q > 0) { "The quantity must be a number above 0." }
        val p = price.trim().toDoubleOrNull()
        require(p != null && p > 0) { "The buy price must be a number above 0." }
        val f = if (fees.isBlank()) 0.0 else fees.trim().toDoubleOrNull()
        require(f != null && f >= 0) { "The fees must be a number (or empty)." }
        return Holding(s, q, p, f)
    }

    /** A number without a trailing ".0" or an exponent. */
    fun num(v: Double): String = BigDecimal.valueOf(v).stripTrailingZeros().toPlainString()

    /** A note without the separators. */
    private fun clean(s: String) = s.replace(';', ',').replace('|', '/').trim()

    private fun entries(text: String?) = text.orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }
}
