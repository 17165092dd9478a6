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
import kotlinx.serialization.json.put
import network.NetworkGate
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs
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
 * what it is worth now. The detail adds the [equity] curve, the [hold] curve (the same capital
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
    private val mock: MutableList<PaperMock.Built> by lazy { PaperMock.createMock() }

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

    private fun act(path: String, body: JsonObject): PaperStrategy =
        MarketsStore.json.decodeFromJsonElement<PaperStrategy>(MarketsStore.post(BASE + path, body)).also { PaperMock.keep(mock, it) }

    const val LIVE_BLOCKED = "Going live is blocked: the kill switch is on in Settings, or Keel Money has taken over."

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
