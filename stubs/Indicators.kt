/*
 * Indicator math of the Keel server stand-in, on a list of closes: each result is as long as its
 * input, with null where the indicator is not defined yet.
 */
package stubs

import kotlin.math.sqrt

/** Exponential average over [n] values, seeded with the simple average of the first [n] that are not null. */
fun ema(x: List<Double?>, n: Int): List<Double?> {
    val out = MutableList<Double?>(x.size) { null }
    val k = 2.0 / (n + 1)
    var seen = 0
    var sum = 0.0
    var prev: Double? = null
    for (i in x.indices) {
        val v = x[i] ?: continue
        if (prev == null) {
            sum += v
            if (++seen == n) prev = sum / n
        } else prev = v * k + prev * (1 - k)
        out[i] = prev
    }
    return out
}

/** Wilder's relative strength index over [n] changes. */
fun rsi(x: List<Double>, n: Int = 14): List<Double?> {
    val out = MutableList<Double?>(x.size) { null }
    var gain = 0.0
    var loss = 0.0
    for (i in 1 until x.size) {
        val d = x[i] - x[i - 1]
        if (i <= n) {
            gain += maxOf(d, 0.0) / n
            loss += maxOf(-d, 0.0) / n
        } else {
            gain = (gain * (n - 1) + maxOf(d, 0.0)) / n
            loss = (loss * (n - 1) + maxOf(-d, 0.0)) / n
        }
        if (i >= n) out[i] = if (loss == 0.0) 100.0 else 100 - 100 / (1 + gain / loss)
    }
    return out
}

/** MACD 12/26 with its 9-period signal line and their difference. */
fun macd(x: List<Double>): Triple<List<Double?>, List<Double?>, List<Double?>> {
    val fast = ema(x, 12)
    val slow = ema(x, 26)
    val line = x.indices.map { i -> fast[i]?.let { f -> slow[i]?.let { f - it } } }
    val signal = ema(line, 9)
    return Triple(line, signal, x.indices.map { i -> line[i]?.let { m -> signal[i]?.let { m - it } } })
}

/** Bollinger bands: the [n]-value average and [k] standard deviations above and below it. */
fun bollinger(x: List<Double>, n: Int = 20, k: Double = 2.0): Triple<List<Double?>, List<Double?>, List<Double?>> {
    val mid = x.indices.map { i -> if (i < n - 1) null else x.subList(i - n + 1, i + 1).average() }
    val dev = x.indices.map { i -> mid[i]?.let { m -> sqrt(x.subList(i - n + 1, i + 1).sumOf { (it - m) * (it - m) } / n) } }
    return Triple(x.indices.map { i -> mid[i]?.let { it + k * dev[i]!! } }, mid, x.indices.map { i -> mid[i]?.let { it - k * dev[i]!! } })
}
