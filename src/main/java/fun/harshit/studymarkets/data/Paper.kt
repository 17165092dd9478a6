package `fun`.harshit.studymarkets.data

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import api.HttpException
import `fun`.harshit.studymarkets.MarketsStore
import `fun`.harshit.studymarkets.handover.Handover
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.put
import network.NetworkGate
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.sqrt
import kotlin.math.roundToInt

/** One leg of a paper strategy: a symbol and its share of the capital (0..1). */
@Serializable
data class PaperLeg(val symbol: String, val weight: Double = 0.0)

/** A paper position, marked to the server's last [price]. */
@Serializable
data class PaperPos(val strategy: String = "", val symbol: String, val qty: Double, val avg: Double, val price: Double) {
    val value: Double get() = qty * price
    val pnl: Double get() = (price - avg) * qty
}

/** A filled paper order; [pnl] is what a sell realized against the average cost (0 for a buy). */
@Serializable
data class PaperTrade(
    val id: String,
    val strategy: String = "",
    val time: Long,
    val symbol: String,
    val side: String,
    val qty: Double,
    val price: Double,
    val pnl: Double = 0.0,
)

/**
 * A paper strategy as the server keeps it: [status] is "paper", "live" or "killed"; [value] is
 * what it is worth now and [logic] tells how it trades. The detail adds the [equity] curve, the [hold] curve (the same capital
 * simply held in the legs) and the [marks] (prices) of each leg, as [time, value] pairs.
 */
@Serializable
data class PaperStrategy(
    val id: String,
    val name: String,
    val status: String = "paper",
    val capital: Double = 0.0,
    val value: Double = capital,
    val legs: List<PaperLeg> = emptyList(),
    val created: Long = 0,
    val liveAt: Long = 0,
    val logic: String = "",
    val equity: List<List<Double>> = emptyList(),
    val hold: List<List<Double>> = emptyList(),
    val marks: Map<String, List<List<Double>>> = emptyMap(),
) {
    val pnl: Double get() = value - capital
    val returnPct: Double get() = if (capital == 0.0) 0.0 else pnl / capital * 100
}

/** A named series of [times] (epoch ms) and [values]. */
data class PaperSeries(val name: String, val times: List<Long>, val values: List<Double>) {
    companion object {
        /** A series from [time, value] pairs. */
        fun of(name: String, points: List<List<Double>>) = PaperSeries(name, points.map { it[0].toLong() }, points.map { it[1] })
    }
}

/** A chart of [series] with the [trades] marked on it. */
data class PaperPlot(val title: String, val series: List<PaperSeries>, val trades: List<PaperTrade> = emptyList())

/**
 * Paper trading on the user's server (routes under /actions/markets/paper): the strategies, their
 * positions and trades, going live and killing. Calls block; run them off the main thread. When the
 * server cannot be reached, the answers come from [PaperMock], the last state the server gave.
 */
object Paper {
    private const val BASE = "/actions/markets/paper"

    /** The account across all strategies, as the tab shows it. */
    class State(val strategies: List<PaperStrategy>, val positions: List<PaperPos>, val offline: Boolean = false) {
        val capital: Double get() = strategies.sumOf { it.capital }
        val value: Double get() = strategies.sumOf { it.value }
        val pnl: Double get() = value - capital
        val live: Int get() = strategies.count { it.status == "live" }
    }

    /** The strategies the tab starts with, before the server answers. */
    @JvmStatic fun initStrategies(): SnapshotStateList<PaperStrategy> = mutableStateListOf()

    /** The positions the tab starts with, before the server answers. */
    @JvmStatic fun initPositions(): SnapshotStateList<PaperPos> = mutableStateListOf()

    /** The server's offline stand-in, built when first needed. */
    @Suppress("UNCHECKED_CAST")
    private val mock: MutableList<PaperMock.Built> by lazy(DataSupplier(0) as () -> MutableList<PaperMock.Built>)

    /** True while the last call fell back to [mock]. */
    @Volatile var offline = false
        private set

    private inline fun <reified T> read(path: String, offlineAnswer: () -> T): T = try {
        MarketsStore.json.decodeFromJsonElement<T>(MarketsStore.get(BASE + path)).also { offline = false }
    } catch (e: HttpException) {
        throw e
    } catch (e: IOException) {
        if (NetworkGate.blocked) throw e
        offline = true
        offlineAnswer()
    }

    fun strategies(): List<PaperStrategy> = read("/strategies") { mock.map { it.strategy } }
        .also { list -> PaperMock.keep(mock, list) }

    fun detail(id: String): PaperStrategy = read("/strategies/$id") { built(id).strategy }
        .also { PaperMock.keep(mock, it) }

    fun positions(id: String): List<PaperPos> = read("/strategies/$id/positions") { built(id).positions }
        .also { PaperMock.keep(mock, id, positions = it) }

    fun trades(id: String): List<PaperTrade> = read("/strategies/$id/trades") { built(id).trades }
        .also { PaperMock.keep(mock, id, trades = it) }

    /** The positions of every strategy. */
    fun allPositions(): List<PaperPos> = read("/positions") { mock.flatMap { it.positions } }

    /** The whole account. */
    fun state(): State {
        val list = strategies()
        return State(list, allPositions(), offline)
    }

    private fun built(id: String) = mock.firstOrNull { PaperMock.matchesId(id, it) } ?: throw IOException("Offline, and $id was never loaded")

    /** Takes [id] live with [capital]; [confirm] is the name the user typed. Refused while live is blocked. */
    fun goLive(id: String, capital: Double, confirm: String): PaperStrategy {
        if (Handover.liveBlocked) throw IllegalStateException(LIVE_BLOCKED)
        return act("/strategies/$id/live", buildJsonObject { put("capital", capital); put("confirm", confirm) })
    }

    /** Stops [id] and closes its positions at the server's prices; [confirm] is the typed name. */
    fun kill(id: String, confirm: String): PaperStrategy = act("/strategies/$id/kill", buildJsonObject { put("confirm", confirm) })

    /** Starts a new paper strategy on the server from [spec] (a [draft] or a [copySpec]). */
    fun create(spec: JsonObject): PaperStrategy = act("/strategies", spec)

    /**
     * A new strategy as typed: [symbols] and [weights] (percent, equal when left out) separated by
     * commas, [capital], and the fast and slow averages as "fast/slow". Gives the preview and the
     * request, or what is wrong.
     */
    fun draft(name: String, symbols: String, weights: String, capital: String, averages: String): Result<Pair<PaperStrategy, JsonObject>> = runCatching {
        require(name.isNotBlank()) { "Give the strategy a name" }
        val syms = symbols.split(',').map { it.trim().uppercase() }.filter { it.isNotEmpty() }
        require(syms.isNotEmpty()) { "Give at least one symbol" }
        val ws = weights.split(',').map { it.trim() }.filter { it.isNotEmpty() }.map { it.toDoubleOrNull() ?: error("A weight is not a number") }
        require(ws.isEmpty() || ws.size == syms.size) { "Give one weight per symbol" }
        require(ws.isEmpty() || abs(ws.sum() - 100) < 0.01) { "The weights must add up to 100" }
        val cap = capital.toDoubleOrNull() ?: 0.0
        require(cap > 0) { "The capital must be above 0" }
        val avg = averages.split('/').mapNotNull { it.trim().toIntOrNull() }
        require(avg.size == 2 && avg[0] in 1 until avg[1]) { "The fast average must be shorter than the slow one" }
        val legs = syms.mapIndexed { i, sym -> PaperLeg(sym, if (ws.isEmpty()) 1.0 / syms.size else ws[i] / 100) }
        val logic = "Buys when the ${avg[0]}-day average of the close crosses above the ${avg[1]}-day one; sells when it crosses back"
        PaperStrategy("", name.trim(), capital = cap, legs = legs, logic = logic) to buildJsonObject {
            put("name", name.trim()); put("capital", cap); put("fast", avg[0]); put("slow", avg[1])
            put("legs", MarketsStore.json.encodeToJsonElement(legs))
        }
    }

    /** The request that copies [base] as [name] with [capital]. */
    fun copySpec(base: PaperStrategy, name: String, capital: Double): JsonObject = buildJsonObject {
        put("base", base.id); put("name", name.trim()); put("capital", capital)
    }

    /** The trades of a [filter] (All, Buys, Sells, Wins, Losses) whose symbol holds [query]. */
    fun filterTrades(trades: List<PaperTrade>, filter: String, query: String): List<PaperTrade> = trades.filter { t ->
        t.symbol.contains(query.trim(), ignoreCase = true) && when (filter) {
            "Buys" -> t.side == "buy"
            "Sells" -> t.side == "sell"
            "Wins" -> t.side == "sell" && t.pnl > 0
            "Losses" -> t.side == "sell" && t.pnl <= 0
            else -> true
        }
    }

    private fun act(path: String, body: JsonObject): PaperStrategy =
        MarketsStore.json.decodeFromJsonElement<PaperStrategy>(MarketsStore.post(BASE + path, body)).also { PaperMock.keep(mock, it) }

    const val LIVE_BLOCKED = "Going live is blocked: the kill switch is on in Settings, or Keel Money has taken over."

    /** A leg's profit: [realized] by its sells, [open] on its position. */
    class LegPnl(val symbol: String, val realized: Double, val open: Double) {
        val total: Double get() = realized + open
    }

    /** The profit of each of [legs], from [trades] and the open [positions]. */
    fun legPnl(legs: List<PaperLeg>, positions: List<PaperPos>, trades: List<PaperTrade>): List<LegPnl> = legs.map { leg ->
        LegPnl(leg.symbol, trades.filter { it.symbol == leg.symbol && it.side == "sell" }.sumOf { it.pnl }, positions.filter { it.symbol == leg.symbol }.sumOf { it.pnl })
    }

    /** How far each value of [values] lies below the highest before it, in percent (0 or less). */
    fun drawdowns(values: List<Double>): List<Double> {
        var peak = Double.NEGATIVE_INFINITY
        return values.map { v -> peak = max(peak, v); if (peak > 0) (v / peak - 1) * 100 else 0.0 }
    }

    /**
     * The metrics of an equity curve [values] (one a day) against [hold], and of its [trades]: return
     * and hold in percent, the deepest drawdown, the yearly Sharpe ratio of the daily returns, the
     * share of sells that gained (NaN without sells) and the number of trades.
     */
    fun metrics(values: List<Double>, hold: List<Double>, trades: List<PaperTrade>): Map<String, Double> {
        fun change(v: List<Double>) = if (v.size < 2 || v.first() == 0.0) 0.0 else (v.last() / v.first() - 1) * 100
        val daily = values.zipWithNext { a, b -> if (a == 0.0) 0.0 else b / a - 1 }
        val mean = daily.average()
        val sd = sqrt(daily.sumOf { (it - mean) * (it - mean) } / max(1, daily.size - 1))
        val sells = trades.filter { it.side == "sell" }
        return linkedMapOf(
            "Return" to change(values),
            "Hold" to change(hold),
            "Max drawdown" to (drawdowns(values).minOrNull() ?: 0.0),
            "Sharpe" to if (daily.isEmpty() || sd == 0.0) 0.0 else mean / sd * sqrt(252.0),
            "Win rate" to if (sells.isEmpty()) Double.NaN else sells.count { it.pnl > 0 } * 100.0 / sells.size,
            "Trades" to trades.size.toDouble(),
        )
    }

    /** A typed confirmation holds when it is the strategy's name, apart from outer spaces. */
    fun confirms(typed: String, name: String): Boolean = name.isNotBlank() && typed.trim() == name.trim()

    @JvmStatic fun strategyLine(s: PaperStrategy): String =
        "${s.name} [${s.id}] ${s.status}: ${money(s.value)} on ${money(s.capital)} (${pct(s.returnPct)}); " +
            s.legs.joinToString(", ") { "${it.symbol} ${(it.weight * 100).roundToInt()}%" }

    @JvmStatic fun positionLine(p: PaperPos): String =
        "${p.symbol}: ${num(p.qty)} @ ${num(p.avg)}, now ${num(p.price)}, P&L ${money(p.pnl)}"

    /** One line of a list. */
    @JvmStatic fun formatLine(text: String): String = "- $text"

    @JvmStatic fun tradeLine(format: SimpleDateFormat, t: PaperTrade): String =
        "${format.format(Date(t.time))} ${t.side} ${num(t.qty)} ${t.symbol} @ ${num(t.price)}" +
            if (t.side == "sell") ", P&L ${money(t.pnl)}" else ""

    fun num(v: Double): String = String.format(Locale.US, if (abs(v) >= 100) "%,.2f" else "%.4f", v).trimEnd('0').trimEnd('.')
    fun money(v: Double): String = String.format(Locale.US, "%,.2f", v)
    fun pct(v: Double): String = String.format(Locale.US, "%+.2f%%", v)
}
