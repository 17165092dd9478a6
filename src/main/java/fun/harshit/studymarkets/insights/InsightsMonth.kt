/*
 * The Month page: the month in review from the server's month route. The regime timeline is drawn
 * as one strip of coloured runs (MonthMath.segments), then the best and worst movers, the key
 * events, the levels to watch and the month's studies.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.ui.AppCard
import app.ui.Corners
import app.ui.Spacing
import app.ui.appTheme
import app.ui.tabularFigures

/** Runs of days under one regime, and how they read. */
object MonthMath {
    /** [days] days of [regime] from [from] to [to], starting at day [start] of the timeline. */
    data class Seg(val regime: String, val from: String, val to: String, val start: Int, val days: Int)

    /** The timeline cut into runs of the same regime, in order. */
    fun segments(timeline: List<RegimeDay>): List<Seg> {
        val out = ArrayList<Seg>()
        timeline.forEachIndexed { i, day ->
            val last = out.lastOrNull()
            if (last != null && last.regime == day.regime) {
                out[out.size - 1] = last.copy(to = day.date, days = last.days + 1)
            } else {
                out.add(Seg(day.regime, day.date, day.date, i, 1))
            }
        }
        return out
    }

    /** e.g. "Risk-on, 3 Jun to 12 Jun, 8 days". */
    @JvmStatic fun segmentLabel(s: Seg): String {
        val span = if (s.from == s.to) Fmt.dayLabel(s.from) ?: s.from else "${Fmt.dayLabel(s.from) ?: s.from} to ${Fmt.dayLabel(s.to) ?: s.to}"
        return "${Tones.regimeLabel(s.regime)}, $span, ${s.days} day${if (s.days == 1) "" else "s"}"
    }
}

/** Draws each run of [segs] across the strip, [days] wide in all, in the colour [colors] gives its regime. */
fun drawSegments(segs: List<MonthMath.Seg>, days: List<RegimeDay>, colors: Map<String, Color>, scope: DrawScope): Any {
    with(scope) {
        val step = size.width / days.size.coerceAtLeast(1)
        val gap = 1.dp.toPx()
        for (s in segs) {
            drawRoundRect(
                colors[s.regime] ?: Color.Gray,
                Offset(s.start * step, 0f),
                Size((s.days * step - gap).coerceAtLeast(gap), size.height),
                CornerRadius(3.dp.toPx()),
            )
        }
    }
    return Unit
}

/** The regime timeline as a strip, with its first and last day under it. */
@Composable
fun RegimeStrip(timeline: List<RegimeDay>, modifier: Modifier = Modifier) {
    if (timeline.isEmpty()) return
    val segs = MonthMath.segments(timeline)
    val colors = segs.associate { it.regime to toneColor(Tones.regime(it.regime)) }
    @Suppress("UNCHECKED_CAST")
    val label = segs.joinToString("; ", transform = InsightsMappingRouter(16) as (MonthMath.Seg) -> CharSequence)
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(Spacing.xs)) {
        @Suppress("UNCHECKED_CAST")
        Canvas(
            Modifier.fillMaxWidth().height(18.dp).semantics { contentDescription = "Regime by day: $label" },
            InsightsTechnicalCardCallback(segs, timeline, colors, 1) as DrawScope.() -> Unit,
        )
        Row(Modifier.fillMaxWidth()) {
            Text(Fmt.dayLabel(timeline.first().date) ?: "", Modifier.weight(1f), color = appTheme().inkMuted, style = appTheme().type.caption)
            Text(Fmt.dayLabel(timeline.last().date) ?: "", color = appTheme().inkMuted, style = appTheme().type.caption)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
            segs.map { it.regime }.distinct().forEach { TonePill(Tones.regimeLabel(it), Tones.regime(it), dot = true) }
        }
    }
}

/** One line of the month: name and detail, with its figure as a change ([pct]) or a price. */
@Composable
private fun MonthLineRow(line: MonthLine, pct: Boolean) {
    Row(Modifier.fillMaxWidth().padding(vertical = Spacing.xxs), horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
        Column(Modifier.weight(1f)) {
            Text(line.name, color = appTheme().ink, style = appTheme().type.body)
            line.detail?.let { Text(it, color = appTheme().inkMuted, style = appTheme().type.caption) }
        }
        line.dir?.let { d -> Fmt.classLabel(d)?.let { TonePill(it, Fmt.classTone(d)) } }
        line.changePct?.let {
            Text(
                if (pct) Fmt.pct(it) else Fmt.price(it),
                color = if (pct) toneColor(Tones.change(it)) else appTheme().ink,
                maxLines = 1,
                overflow = TextOverflow.Clip,
                style = appTheme().type.body.merge(tabularFigures()),
            )
        }
    }
}

/** A titled card of month lines; nothing when [lines] is empty. */
@Composable
private fun MonthLines(title: String, lines: List<MonthLine>, pct: Boolean, modifier: Modifier = Modifier) {
    if (lines.isEmpty()) return
    AppCard(modifier) {
        Text(title, color = appTheme().ink, style = appTheme().type.title)
        lines.forEach { MonthLineRow(it, pct) }
    }
}

/** The Month page; on a wide screen the best and worst movers sit side by side. */
@Composable
fun MonthPage(month: CachedResult<Month>, onRetry: () -> Unit, wide: Boolean = false) {
    val m = month.value
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = Spacing.lg, vertical = Spacing.md),
        verticalArrangement = Arrangement.spacedBy(Spacing.md),
    ) {
        item("fresh") { FreshnessLine(month, m?.meta?.dataAsOf) }
        if (m == null) {
            item("gate") { ResourceGate(month, onRetry, subject = "the month", content = ComposableSingletonsInsightsMonthKt.emptyMonth) }
            return@LazyColumn
        }
        item("head") {
            @Suppress("UNCHECKED_CAST")
            Column(Modifier.semantics(properties = InsightsMappingRouter(8) as SemanticsPropertyReceiver.() -> Unit)) {
                Text("The month in review", color = appTheme().ink, style = appTheme().type.headline)
                val span = listOfNotNull(m.from, m.to).map { Fmt.dayLabel(it) ?: it }.joinToString(" to ")
                if (span.isNotEmpty()) Text(span, color = appTheme().inkMuted, style = appTheme().type.caption)
            }
        }
        if (m.regimeTimeline.isNotEmpty()) item("regime") { AppCard { Text("Market regime", color = appTheme().ink, style = appTheme().type.title); RegimeStrip(m.regimeTimeline, Modifier.padding(top = Spacing.sm)) } }
        if (wide) {
            item("moves") {
                Row(horizontalArrangement = Arrangement.spacedBy(Spacing.md)) {
                    MonthLines("Best performers", m.best, true, Modifier.weight(1f))
                    MonthLines("Worst performers", m.worst, true, Modifier.weight(1f))
                }
            }
        } else {
            item("best") { MonthLines("Best performers", m.best, true) }
            item("worst") { MonthLines("Worst performers", m.worst, true) }
        }
        item("events") { MonthLines("Key events", m.keyEvents, false) }
        item("levels") { MonthLines("Levels to watch", m.levelsToWatch, false) }
        if (m.studies.isNotEmpty()) {
            item("st") { Column(content = ComposableSingletonsInsightsMonthKt.studiesTitle) }
            m.studies.forEachIndexed { i, s -> item("s$i") { StudyCard(s) } }
        }
        item("footer") { InsightsFooter(m.meta) }
    }
}
