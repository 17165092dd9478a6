package `fun`.harshit.studymarkets.insights

import java.time.Instant
import kotlin.math.abs

/** Order, timing, surprises and reactions of economic events. */
object Events {
    private const val MINUTE = 60_000L

    /** How the actual figure compares with the forecast, or with the previous one when there is none. */
    fun surprise(actual: Fig?, forecast: Fig?, previous: Fig?, unit: String?, derived: Boolean): Surprise? {
        val a = actual?.value ?: return null
        val base = forecast?.value ?: previous?.value ?: return null
        val against = if (forecast?.value == null) "previous" else if (derived) "estimate" else "forecast"
        val diff = a - base
        if (abs(diff) <= abs(base) * 1e-4 + 1e-9) return Surprise("In line with $against", Tone.Neutral)
        val by = Fmt.fig(Fig(Fmt.plain(abs(diff), 2).trimEnd('0').trimEnd('.'), abs(diff), false), unit)
        return if (diff > 0) Surprise("Above $against by $by", Tone.Up) else Surprise("Below $against by $by", Tone.Down)
    }

    fun released(e: EventItem): Boolean = e.actual != null

    /** "Released", "in 2h 15m", "Due now" or "Awaiting figure". */
    fun countdown(now: Long, e: EventItem): String {
        if (released(e)) return "Released"
        val t = e.timeMs ?: return "Time not set"
        val left = t - now
        return when {
            left <= -3 * 60 * MINUTE -> "Awaiting figure"
            left <= 0 -> "Due now"
            left < 60 * MINUTE -> "in ${(left + MINUTE - 1) / MINUTE}m"
            left < 24 * 60 * MINUTE -> "in ${left / (60 * MINUTE)}h ${left % (60 * MINUTE) / MINUTE}m"
            else -> "in ${left / (24 * 60 * MINUTE)}d ${left % (24 * 60 * MINUTE) / (60 * MINUTE)}h"
        }
    }

    /** By time (untimed last), then the more important first. */
    fun sorted(list: List<EventItem>): List<EventItem> =
        list.sortedWith(compareBy<EventItem>({ it.timeMs ?: Long.MAX_VALUE }, { -it.importance }, { it.title }))

    /** The next high-importance event still to come, else the next medium one. */
    fun nextImportant(list: List<EventItem>, now: Long): EventItem? {
        val coming = sorted(list).filter { !released(it) && (it.timeMs ?: return@filter false) >= now }
        return coming.firstOrNull { it.importance >= 3 } ?: coming.firstOrNull { it.importance == 2 }
    }

    /** e.g. "Tomorrow 19:00 IST, in 23h 10m". */
    fun label(e: EventItem, now: Long): String {
        val day = e.timeMs?.let { Instant.ofEpochMilli(it).atZone(IST).toLocalDate().toString() } ?: e.dateIso
        val whenText = listOfNotNull(Fmt.dayLabel(day), e.timeLabel?.let { "$it IST" }).joinToString(" ")
        return listOf(whenText, countdown(now, e)).filter { it.isNotEmpty() }.joinToString(", ")
    }

    fun remindersText(r: Reminders?): String {
        val on = listOfNotNull("1 hour".takeIf { r?.enabled1h == true }, "5 minutes".takeIf { r?.enabled5m == true })
        return if (on.isEmpty()) "No reminders set" else "Reminders ${on.joinToString(" and ")} before"
    }

    private val indiaKeys = listOf("nifty", "banknifty", "usdinr", "in10y_bp")

    /** What the release has meant for Indian markets: the playbook's link, the averages and the last release. */
    fun indiaLines(history: List<HistoryRow>, observed: Observed?, playbook: Playbook?): List<String> {
        fun line(m: Map<String, Double>) = indiaKeys.mapNotNull { k -> m[k]?.let { "${Fmt.reactionLabel(k)} ${Fmt.reactionText(k, it)}" } }
            .joinToString(", ")
        val (beat, miss, counts) = beatMiss(observed, history)
        return listOfNotNull(
            playbook?.indiaLink,
            line(beat).takeIf { it.isNotEmpty() }?.let { "Above forecast, on average: $it" + (counts.first?.let { n -> " ($n cases)" } ?: "") },
            line(miss).takeIf { it.isNotEmpty() }?.let { "Below forecast, on average: $it" + (counts.second?.let { n -> " ($n cases)" } ?: "") },
            history.firstOrNull()?.let { h -> line(h.reactions).takeIf { it.isNotEmpty() }?.let { "Last release (${Fmt.dayLabel(h.date) ?: h.date}): $it" } },
        )
    }

    /** Average reactions above and below forecast with their counts: the observed ones, else from [history]. */
    fun beatMiss(observed: Observed?, history: List<HistoryRow>): Triple<Map<String, Double>, Map<String, Double>, Pair<Int?, Int?>> {
        if (observed != null && (observed.beat.isNotEmpty() || observed.miss.isNotEmpty())) {
            return Triple(observed.beat, observed.miss, observed.beatN to observed.missN)
        }
        fun avg(rows: List<HistoryRow>): Map<String, Double> =
            rows.flatMap { it.reactions.keys }.distinct().associateWith { k -> rows.mapNotNull { it.reactions[k] }.average() }
        val beat = history.filter { it.surpriseClass == "beat" }
        val miss = history.filter { it.surpriseClass == "miss" }
        return Triple(avg(beat), avg(miss), beat.size to miss.size)
    }
}
