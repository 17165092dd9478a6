package `fun`.harshit.studymarkets.insights

import java.time.Instant
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.pow
import kotlin.math.roundToInt

/** Geometry of the candle chart: its window of candles, price range, ticks, markers and labels. */
object ChartMath {
    /** The fewest candles a zoom shows. */
    private const val MIN_VISIBLE = 12

    /** How many candles a chart first shows. */
    private const val INITIAL_VISIBLE = 120

    private val dayFormat = DateTimeFormatter.ofPattern("d MMM yy", Locale.ENGLISH)
    private val timeFormat = DateTimeFormatter.ofPattern("d MMM HH:mm", Locale.ENGLISH)

    /** Signals grouped by the candle they fall on, pointing up for bullish and down for bearish ones. */
    fun markers(data: ChartData): List<Marker> {
        val candles = data.candles
        if (candles.isEmpty()) return emptyList()
        return data.signals.groupBy { s ->
            // The last candle that opens at or before the signal.
            val i = candles.binarySearchBy(s.t) { it.t }
            if (i >= 0) i else (-i - 2).coerceAtLeast(0)
        }.toSortedMap().map { (index, signals) ->
            val s = signals.last()
            val dir = direction(s.type + " " + s.label)
            val candle = candles[index]
            Marker(index, s.price ?: if (dir < 0) candle.h else if (dir > 0) candle.l else candle.c, dir, s, signals.size)
        }
    }

    private fun direction(text: String): Int {
        val t = text.lowercase(Locale.ROOT)
        return when {
            listOf("bear", "sell", "down", "death", "overbought", "breakdown", "below").any { it in t } -> -1
            listOf("bull", "buy", "up", "golden", "oversold", "breakout", "above").any { it in t } -> 1
            else -> 0
        }
    }

    @JvmStatic fun signalLabel(s: Signal): String = s.label.ifBlank { s.type }

    /** What the chart shows, in words, for screen readers. */
    fun summary(data: ChartData, win: Win, symbol: String): String {
        val shown = data.candles.subList(win.first.coerceIn(0, data.candles.size), win.end.coerceIn(0, data.candles.size))
        if (shown.isEmpty()) return "$symbol chart, no candles"
        val first = shown.first()
        val last = shown.last()
        val rsi = data.indicators.rsi14.getOrNull(win.end - 1)
        return "$symbol ${data.interval} chart, ${shown.size} candles from ${timeLabel(first.t, data.interval)} to " +
            "${timeLabel(last.t, data.interval)}. Last close ${Fmt.price(last.c)}, ${Fmt.pct((last.c / first.o - 1) * 100)} over the view" +
            (rsi?.let { ", RSI 14 at ${Fmt.plain(it, 0)}" } ?: "") + "."
    }

    /** Shows [factor] times fewer candles, keeping the one at [anchor] (0 left .. 1 right) in place. */
    fun zoom(total: Int, win: Win, factor: Float, anchor: Float = 1f): Win {
        if (total <= 0 || factor <= 0f) return win
        val visible = (win.visible / factor).roundToInt().coerceIn(minOf(MIN_VISIBLE, total), total)
        val pivot = win.first + anchor * win.visible
        val first = (pivot - anchor * visible).roundToInt()
        return clamp(total, Win(first, first + visible))
    }

    /** Moves the window by [delta] candles, later for a positive one. */
    fun pan(total: Int, win: Win, delta: Float): Win {
        val shift = delta.roundToInt().coerceIn(-win.first, maxOf(0, total - win.end))
        return Win(win.first + shift, win.end + shift)
    }

    /** The price range of the visible candles (and bands), with a little room above and below. */
    fun range(data: ChartData, win: Win, bands: Boolean): PRange {
        val from = win.first.coerceAtLeast(0)
        val to = minOf(win.end, data.candles.size)
        var lo = Double.MAX_VALUE
        var hi = -Double.MAX_VALUE
        for (i in from until to) {
            val c = data.candles[i]
            lo = minOf(lo, c.l)
            hi = maxOf(hi, c.h)
            if (bands) {
                data.indicators.bbLower.getOrNull(i)?.let { lo = minOf(lo, it) }
                data.indicators.bbUpper.getOrNull(i)?.let { hi = maxOf(hi, it) }
            }
        }
        if (lo > hi) return PRange(0.0, 1.0)
        val pad = maxOf((hi - lo) * 0.05, maxOf(hi, 1e-9) * 0.001)
        return PRange(lo - pad, hi + pad)
    }

    /** About [n] round values from [lo] to [hi]. */
    fun ticks(lo: Double, hi: Double, n: Int): List<Double> {
        if (hi <= lo || n <= 0) return emptyList()
        val raw = (hi - lo) / n
        val mag = 10.0.pow(floor(log10(raw)))
        val step = listOf(1.0, 2.0, 2.5, 5.0, 10.0).first { it * mag >= raw } * mag
        return generateSequence(ceil(lo / step) * step) { it + step }.takeWhile { it <= hi }.toList()
    }

    /** The centre of candle [i]'s slot. */
    fun xOf(i: Int, win: Win, plotW: Float): Float = (i - win.first + 0.5f) * plotW / maxOf(1, win.visible)

    fun yOf(v: Double, range: PRange, h: Float): Float =
        if (range.hi <= range.lo) h / 2f else ((range.hi - v) / (range.hi - range.lo) * h).toFloat()

    fun visibleLevels(levels: List<Level>, range: PRange): List<Level> = levels.filter { it.price in range.lo..range.hi }

    /**
     * Places each box where it overlaps none placed before it, moving it up or down by its height
     * up to [tries] times each way; null for a box that finds no room inside [bounds].
     */
    fun place(boxes: List<LabelBox>, bounds: LabelBox, tries: Int = 3): List<LabelBox?> {
        val placed = ArrayList<LabelBox>()
        return boxes.map { b ->
            val x = b.x.coerceIn(bounds.x, maxOf(bounds.x, bounds.x + bounds.w - b.w))
            val offsets = listOf(0f) + (1..tries).flatMap { k -> listOf(-k * (b.h + 1f), k * (b.h + 1f)) }
            offsets.map { LabelBox(x, b.y + it, b.w, b.h) }
                .firstOrNull { c -> c.y >= bounds.y && c.y + c.h <= bounds.y + bounds.h && placed.none { overlaps(it, c) } }
                ?.also { placed += it }
        }
    }

    private fun overlaps(a: LabelBox, b: LabelBox) = a.x < b.x + b.w && b.x < a.x + a.w && a.y < b.y + b.h && b.y < a.y + a.h

    /** A candle's time in IST: the date for daily candles, date and time for intraday ones. */
    fun timeLabel(t: Long, interval: String): String =
        Instant.ofEpochMilli(t).atZone(IST).format(if (interval.endsWith("m") || interval.endsWith("h")) timeFormat else dayFormat)

    /** Label and value pairs for candle [index]: prices, change, volume and the indicators there. */
    fun readout(data: ChartData, index: Int): List<Pair<String, String>> {
        val c = data.candles.getOrNull(index) ?: return emptyList()
        val ind = data.indicators
        val prev = data.candles.getOrNull(index - 1)
        return listOfNotNull(
            "O" to Fmt.price(c.o), "H" to Fmt.price(c.h), "L" to Fmt.price(c.l), "C" to Fmt.price(c.c),
            prev?.let { "Chg" to Fmt.pct((c.c / it.c - 1) * 100) },
            ("Vol" to volume(c.v)).takeIf { c.v > 0 },
            ind.ema20.getOrNull(index)?.let { "EMA20" to Fmt.price(it) },
            ind.ema50.getOrNull(index)?.let { "EMA50" to Fmt.price(it) },
            ind.ema200.getOrNull(index)?.let { "EMA200" to Fmt.price(it) },
            ind.rsi14.getOrNull(index)?.let { "RSI" to Fmt.plain(it, 1) },
            ind.macd?.hist?.getOrNull(index)?.let { "MACD hist" to Fmt.plain(it, 2) },
        )
    }

    private fun volume(v: Double): String = when {
        v >= 1e9 -> Fmt.plain(v / 1e9, 2) + "B"
        v >= 1e6 -> Fmt.plain(v / 1e6, 2) + "M"
        v >= 1e3 -> Fmt.plain(v / 1e3, 1) + "K"
        else -> Fmt.plain(v, 0)
    }

    /** [win] kept inside 0..[size] with at least a few candles. */
    fun clamp(size: Int, win: Win): Win {
        if (size <= 0) return Win(0, 0)
        val visible = win.visible.coerceIn(minOf(MIN_VISIBLE, size), size)
        val first = win.first.coerceIn(0, size - visible)
        return Win(first, first + visible)
    }

    /** The latest candles, up to [INITIAL_VISIBLE]. */
    fun initialWin(size: Int): Win = Win(maxOf(0, size - INITIAL_VISIBLE), maxOf(0, size))

    /** The candle under [x]. */
    fun indexAt(x: Float, win: Win, plotW: Float): Int {
        if (win.visible <= 0 || plotW <= 0f) return win.first
        return (win.first + floor(x / (plotW / win.visible)).toInt()).coerceIn(win.first, win.end - 1)
    }
}
