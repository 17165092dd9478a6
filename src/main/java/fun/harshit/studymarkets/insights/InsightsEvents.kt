package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import `fun`.harshit.studymarkets.insights.CachedResult
import java.time.Instant
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max
import app.ui.AppButton
import app.ui.AppCard
import app.ui.Corners
import app.ui.Hairline
import app.ui.Sizes
import app.ui.SmoothShape
import app.ui.Spacing
import app.ui.ThemeVariant
import app.ui.appTheme
import app.ui.tabularFigures

/**
 * This is a getter, so tabularFigures() runs on every use rather than once.
 */
private val tab: TextStyle
    get() = tabularFigures()

fun figureCompare(row: HistoryRow, unit: String?): String =
    if (row.forecast?.raw != null) {
        "Forecast ${Fmt.fig(row.forecast, unit)}"
    } else {
        "Previous ${Fmt.fig(row.previous, unit) ?: "n/a"} (no consensus)"
    }

@Composable
private fun DetailHeader(event: EventItem, nowMs: Long) {
    // The surprise is recomputed here only to show the pill. FigureRow computes it again for the
    // Actual colour.
    val s = Events.surprise(event.actual, event.forecast, event.previous, event.unit, event.forecastDerived)
    AppCard {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ImportanceMark(event.importance)
            CountryTag(event.country)
            // Missing date or time parts are dropped, so the subtitle can be empty.
            val subtitle = listOfNotNull(Fmt.dayLabel(event.dateIso), event.timeLabel?.let { "$it IST" })
                .joinToString(", ")
            Text(
                subtitle,
                Modifier.weight(1f),
                color = appTheme().inkMuted,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = appTheme().type.small.merge(tab),
            )
        }

        Text(event.title, Modifier.padding(top = Spacing.xs), color = appTheme().ink, style = appTheme().type.headline)
        Column(Modifier.padding(top = Spacing.sm)) {
            FigureRow(event, nowMs)
        }

        // Without a listed forecast (or with a derived one) the consensus line explains what is compared.
        if (event.forecast?.raw == null || event.forecastDerived) {
            val consensus = Fmt.consensusLine(event.forecast, event.previous, event.unit, event.forecastDerived)
            Text(consensus, Modifier.padding(top = Spacing.xs), color = appTheme().inkMuted, style = appTheme().type.caption)
        }

        if (s != null) {
            Row(Modifier.padding(top = Spacing.xs)) {
                TonePill(s.label, s.tone)
            }
        }
        Text(
            Events.remindersText(event.reminders),
            Modifier.padding(top = Spacing.xs),
            color = appTheme().inkMuted,
            style = appTheme().type.caption,
        )
    }
}

@Composable
fun CountryTag(country: String?) {
    // Null or blank countries draw no tag at all, not an empty pill.
    if (country.isNullOrBlank()) return
    // Locale.ROOT keeps the uppercasing independent of the device locale. Codes longer than 3
    // characters are cut to 3.
    val code = country.uppercase(Locale.ROOT).take(3)
    val background = if (appTheme().isDark) {
        lerp(appTheme().surface, appTheme().ink, 0.065f)
    } else {
        appTheme().selectedSurface
    }
    Text(
        code,
        Modifier
            .background(background, Corners.pill)
            .padding(horizontal = Spacing.xs, vertical = Spacing.xxs),
        color = appTheme().ink,
        softWrap = false,
        maxLines = 1,
        style = appTheme().type.label.merge(tab),
    )
}

@Composable
private fun FigCell(
    label: String,
    value: String?,
    modifier: Modifier = Modifier,
    tone: Tone = Tone.Neutral,
    emphasis: Boolean = false,
) {
    Column(modifier) {
        Text(label, color = appTheme().inkMuted, softWrap = false, maxLines = 1, style = appTheme().type.label)
        // A neutral tone falls back to ink for emphasised cells and muted ink otherwise. Any other
        // tone uses its tone colour.
        val color = if (tone == Tone.Neutral) {
            if (emphasis) appTheme().ink else appTheme().inkMuted
        } else {
            toneColor(tone)
        }
        Text(
            value ?: "\u2014",
            color = color,
            fontWeight = if (emphasis) FontWeight.SemiBold else FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
            style = appTheme().type.body.merge(tab),
        )
    }
}

@Composable
fun FigureRow(event: EventItem, nowMs: Long, modifier: Modifier = Modifier) {
    val surprise = Events.surprise(event.actual, event.forecast, event.previous, event.unit, event.forecastDerived)
    Row(modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
        FigCell("Previous", Fmt.fig(event.previous, event.unit), Modifier.weight(1f))
        FigCell(
            if (event.forecastDerived) "Estimate" else "Forecast",
            if (event.forecast?.raw != null) Fmt.fig(event.forecast, event.unit) else "n/a",
            Modifier.weight(1f),
        )
        FigCell(
            "Actual",
            Fmt.fig(event.actual, event.unit),
            Modifier.weight(1f),
            surprise?.tone ?: Tone.Neutral,
            emphasis = true,
        )
        val released = Events.released(event)
        // The status column gets 1.5 times the weight of each figure cell and allows two lines for
        // longer countdowns.
        Column(Modifier.weight(1.5f), horizontalAlignment = Alignment.End) {
            Text(
                if (released) "Status" else "Starts",
                color = appTheme().inkMuted,
                maxLines = 1,
                style = appTheme().type.label,
            )
            Text(
                Events.countdown(nowMs, event),
                color = if (released) appTheme().inkMuted else appTheme().accent,
                textAlign = TextAlign.End,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = appTheme().type.body.merge(tab),
            )
        }
    }
}

@Composable
fun EventsListPane(
    result: CachedResult<EventList>,
    weekView: Boolean,
    onWeekViewChange: (Boolean) -> Unit,
    nowMs: Long,
    selectedId: String?,
    onSelect: (String) -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // An empty string means no row is expanded. Only one row can be open at a time, and the choice
    // survives configuration changes.
    var expandedKey by rememberSaveable { mutableStateOf("") }
    val list = result.value
    LazyColumn(
        modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = Spacing.md, vertical = Spacing.sm),
        verticalArrangement = Arrangement.spacedBy(Spacing.sm),
    ) {
        item(key = "range") {
            AppButton(
                if (weekView) "Today" else "This week",
                { onWeekViewChange(!weekView) },
                Modifier.fillMaxWidth(),
                ThemeVariant.Tonal,
            )
        }
        item(key = "fresh") {
            Text(
                if (result.value != null) "${list?.events?.size ?: 0} events" else "No data yet",
                color = appTheme().inkMuted,
                style = appTheme().type.caption,
            )
        }
        if (list == null) {
            item(key = "gate") {
                AppCard {
                    Text("Couldn't load events yet.", color = appTheme().ink, style = appTheme().type.small)
                    AppButton("Try again", onRetry, Modifier.fillMaxWidth(), ThemeVariant.Tonal)
                }
            }
        } else {
            val events = Events.sorted(list.events)
            if (events.isEmpty()) {
                item(key = "none") {
                    Text(
                        if (weekView) "No events this week." else "No events today.",
                        color = appTheme().inkMuted,
                        style = appTheme().type.small,
                    )
                }
            }
            // In the week view a day header precedes the first event of each IST day.
            var lastDay: String? = null
            for (event in events) {
                // The day comes from timeMs converted to IST when it is present. Otherwise it is
                // the first 10 characters of dateIso. Events with neither get no header.
                val day = event.timeMs?.let {
                    Instant.ofEpochMilli(it).atZone(IST).toLocalDate().toString()
                } ?: event.dateIso?.take(10)
                // lastDay only advances in week view, so the today view never emits day headers.
                if (weekView && day != null && day != lastDay) {
                    item(key = "day$day") {
                        Text(Fmt.dayLabel(day) ?: day, color = appTheme().inkMuted, style = appTheme().type.label)
                    }
                    lastDay = day
                }
                // The key includes timeMs, so the same event id at different times still gets a
                // distinct lazy-list key. Compose rejects duplicate keys. A null timeMs becomes
                // the text "null" in the key.
                val key = "e_${event.id}_${event.timeMs}"
                item(key = key) {
                    EventRow(
                        event,
                        nowMs,
                        expanded = expandedKey == key,
                        selected = event.id == selectedId,
                        onClick = { expandedKey = if (expandedKey == key) "" else key },
                        onOpen = { onSelect(event.id) },
                    )
                }
            }
        }
        item(key = "footer") {
            Text("Times are IST.", color = appTheme().inkMuted, style = appTheme().type.caption)
        }
    }
}

@Composable
fun EventDetailPane(
    eventId: String?,
    result: CachedResult<EventDetail>,
    event: EventItem?,
    nowMs: Long,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
    wide: Boolean = false,
) {
    val detail = result.value
    // The header falls back to the list's event, so it still shows while details are loading or
    // after a failed load.
    val item = detail?.event ?: event
    LazyColumn(
        modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = Spacing.md, vertical = Spacing.sm),
        verticalArrangement = Arrangement.spacedBy(Spacing.sm),
    ) {
        item(key = "fresh") {
            Text(
                if (result.value != null) "Details loaded" else "No data yet",
                color = appTheme().inkMuted,
                style = appTheme().type.caption,
            )
        }
        if (item != null) {
            item(key = "head") { DetailHeader(item, nowMs) }
        }
        if (detail == null) {
            item(key = "gate") {
                AppCard {
                    Text("Couldn't load this event yet.", color = appTheme().ink, style = appTheme().type.small)
                    AppButton("Try again", onRetry, Modifier.fillMaxWidth(), ThemeVariant.Tonal)
                }
            }
        } else {
            if (detail.live.isNotEmpty()) {
                item(key = "live") { LiveStrip(detail.live) }
            }
            item(key = "pb") {
                AppCard {
                    Text(
                        "Usually what happens",
                        color = appTheme().ink,
                        style = appTheme().type.small.copy(fontWeight = FontWeight.SemiBold),
                    )
                    PlaybookLines(detail.event.playbook)
                }
            }
            if (detail.history.isNotEmpty()) {
                item(key = "ht") {
                    Text(
                        "Last ${detail.history.size} releases",
                        color = appTheme().ink,
                        style = appTheme().type.small.copy(fontWeight = FontWeight.SemiBold),
                    )
                }
                item(key = "hist") { HistoryCard(detail.history, detail.event.unit, wide) }
                item(key = "bm") { BeatMissCard(detail) }
            }
            if (detail.conditional.isNotEmpty()) {
                item(key = "ct") {
                    Text(
                        "In different conditions",
                        color = appTheme().ink,
                        style = appTheme().type.small.copy(fontWeight = FontWeight.SemiBold),
                    )
                }
                // These keys are index-based, so they stay unique only within this one list of
                // conditionals.
                detail.conditional.forEachIndexed { i, conditional ->
                    item(key = "c$i") { ConditionalCard(conditional, wide) }
                }
            }
            val lines = Events.indiaLines(detail.history, detail.event.observed, detail.event.playbook)
            if (lines.isNotEmpty()) {
                item(key = "it") {
                    Text(
                        "For India",
                        color = appTheme().ink,
                        style = appTheme().type.small.copy(fontWeight = FontWeight.SemiBold),
                    )
                }
                item(key = "india") {
                    AppCard {
                        lines.forEach { Text(it, color = appTheme().ink, style = appTheme().type.small) }
                    }
                }
            }
            // The empty note appears only when both history and conditional are empty. The India
            // section above can still show alongside it.
            if (detail.history.isEmpty() && detail.conditional.isEmpty()) {
                item(key = "nohist") {
                    Text("No past releases recorded yet.", color = appTheme().inkMuted, style = appTheme().type.small)
                }
            }
        }
        item(key = "footer") {
            Text("Times are IST.", color = appTheme().inkMuted, style = appTheme().type.caption)
        }
    }
}

@Composable
fun EventRow(
    event: EventItem,
    nowMs: Long,
    expanded: Boolean,
    selected: Boolean,
    onClick: () -> Unit,
    onOpen: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Spoken summary: title, importance, country, time, forecast vs previous, actual, countdown, reminders.
    val desc = buildString {
        // The consensus line is always spoken. Actual is added only when it formats to a non-null
        // figure.
        append(event.title + ", " + Fmt.importanceLabel(event.importance))
        event.country?.let { append(", $it") }
        event.timeLabel?.let { append(", $it IST") }
        append(". " + Fmt.consensusLine(event.forecast, event.previous, event.unit, event.forecastDerived) + ". ")
        val act = Fmt.fig(event.actual, event.unit)
        if (act != null) append("Actual $act. ")
        append(Events.countdown(nowMs, event))
        append(". " + Events.remindersText(event.reminders))
    }
    // The selected background uses the same dark-theme blend as CountryTag, 6.5% ink into surface.
    val cardModifier = if (selected) {
        val background = if (appTheme().isDark) {
            lerp(appTheme().surface, appTheme().ink, 0.065f)
        } else {
            appTheme().selectedSurface
        }
        val shape = if (appTheme().shapes.style == "continuous") {
            SmoothShape(14, appTheme().shapes.corner)
        } else {
            Corners.card
        }
        modifier.background(background, shape)
    } else {
        modifier
    }
    AppCard(cardModifier, onClick) {
        // The merged semantics make screen readers announce desc as one unit. EventExtras sits
        // outside this Column, so its button stays separately focusable.
        Column(Modifier.semantics(mergeDescendants = true) { contentDescription = desc }) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                ImportanceMark(event.importance)
                CountryTag(event.country)
                Text(event.title, Modifier.weight(1f), color = appTheme().ink, style = appTheme().type.body)
            }
            FigureRow(event, nowMs, Modifier.padding(top = Spacing.sm))
        }
        if (expanded) {
            EventExtras(event, onOpen)
        }
    }
}

@Composable
private fun LiveStrip(live: List<LiveReaction>) {
    AppCard {
        Text(
            "Right now",
            color = appTheme().ink,
            style = appTheme().type.small.copy(fontWeight = FontWeight.SemiBold),
        )
        live.forEach { reaction ->
            Text(reaction.label, color = appTheme().inkMuted, style = appTheme().type.caption)
        }
    }
}

@Composable
private fun HistoryCard(history: List<HistoryRow>, unit: String?, wide: Boolean) {
    var showAll by rememberSaveable { mutableStateOf(false) }
    // Only the first 6 rows show by default. The toggle appears only when there are more than 6.
    val shown = if (showAll) history else history.take(6)
    AppCard {
        shown.forEach { row ->
            Text(figureCompare(row, unit), color = appTheme().inkMuted, style = appTheme().type.caption)
            // Wide layouts use 7 grid columns, narrow ones 4. ConditionalCard uses the same
            // choice.
            ReactionGrid(row.reactions, columns = if (wide) 7 else 4)
        }
        if (history.size > 6) {
            AppButton(
                if (showAll) "Show fewer" else "Show all ${history.size}",
                { showAll = !showAll },
                Modifier.fillMaxWidth(),
                ThemeVariant.Tonal,
            )
        }
    }
}

@Composable
private fun LegendDot(color: Color, label: String) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.xs),
    ) {
        Box(Modifier.size(Sizes.dot).background(color, Corners.pill))
        Text(label, color = appTheme().inkMuted, maxLines = 1, style = appTheme().type.caption)
    }
}

@Composable
private fun BeatMissCard(detail: EventDetail) {
    val (beat, miss, counts) = Events.beatMiss(detail.event.observed, detail.history)
    val known = Fmt.reactionKeys.filter { beat.containsKey(it) || miss.containsKey(it) }
    val extra = (beat.keys + miss.keys).filter { it !in Fmt.reactionKeys }
    // Keys outside Fmt.reactionKeys come first, sorted alphabetically. Known keys follow in
    // Fmt.reactionKeys order.
    val keys = extra.sorted() + known
    // With no beat or miss values at all, the whole card is omitted rather than drawn empty.
    if (keys.isEmpty()) return

    // Keys ending in "_bp" are scaled against their own peak, the rest against theirs.
    fun peakOf(bp: Boolean): Double =
        max(
            0.01,
            keys.filter { it.endsWith("_bp") == bp }
                .maxOfOrNull { max(abs(beat[it] ?: 0.0), abs(miss[it] ?: 0.0)) } ?: 0.0,
        )

    // The floor of 0.01 inside peakOf keeps the bar division finite when every value in a group is
    // zero or the group has no keys.
    val plainPeak = peakOf(false)
    val bpPeak = peakOf(true)
    // These fall back to primary and secondary when chartColors has fewer than two entries.
    val beatColor = appTheme().accents.getOrNull(0) ?: appTheme().primary
    val missColor = appTheme().accents.getOrNull(1) ?: appTheme().secondary
    val rule = appTheme().border
    AppCard {
        Text(
            "Above vs below forecast",
            color = appTheme().ink,
            style = appTheme().type.small.copy(fontWeight = FontWeight.SemiBold),
        )
        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
            LegendDot(beatColor, "Above (${counts.first})")
            LegendDot(missColor, "Below (${counts.second})")
        }
        keys.forEach { key ->
            val peak = if (key.endsWith("_bp")) bpPeak else plainPeak
            Text(key, color = appTheme().inkMuted, maxLines = 1, style = appTheme().type.label)
            // Each reaction key draws two bars, above then below. A missing side counts as 0.0 and
            // draws an empty track.
            for ((value, color) in listOf((beat[key] ?: 0.0) to beatColor, (miss[key] ?: 0.0) to missColor)) {
                Box(Modifier.fillMaxWidth().height(Sizes.dot).background(rule)) {
                    Box(
                        Modifier
                            .fillMaxWidth((abs(value) / peak).toFloat().coerceIn(0f, 1f))
                            .fillMaxHeight()
                            .background(color),
                    )
                }
            }
        }
    }
}

@Composable
private fun EventExtras(event: EventItem, onOpen: () -> Unit) {
    Hairline(Modifier.padding(top = Spacing.xs))
    val heading = appTheme().type.small.copy(fontWeight = FontWeight.SemiBold)
    Text("Usually what happens", color = appTheme().ink, style = heading)
    if (event.playbook == null) {
        Text("No textbook note for this event.", color = appTheme().inkMuted, style = appTheme().type.small)
    } else {
        PlaybookLines(event.playbook)
    }
    Text(
        "A textbook expectation, not a prediction. It depends on what the market had already priced in.",
        color = appTheme().inkMuted,
        style = appTheme().type.caption,
    )
    val observed = event.observed
    // Observed reactions show only if at least one side has values. Otherwise a known n explains
    // why nothing is averaged.
    if (observed != null && (observed.beat.isNotEmpty() || observed.miss.isNotEmpty())) {
        // Each count suffix is left out when its number is null.
        val nLabel = observed.n?.let { " ($it releases)" } ?: ""
        Text("What we observed$nLabel", color = appTheme().ink, style = heading)
        if (observed.beat.isNotEmpty()) {
            val bn = observed.beatN?.let { ", $it cases" } ?: ""
            Text("Above forecast$bn", color = appTheme().inkMuted, style = appTheme().type.label)
            ReactionGrid(observed.beat)
        }
        if (observed.miss.isNotEmpty()) {
            val mn = observed.missN?.let { ", $it cases" } ?: ""
            Text("Below forecast$mn", color = appTheme().inkMuted, style = appTheme().type.label)
            ReactionGrid(observed.miss)
        }
    } else if (observed?.n != null) {
        Text(
            "Observed so far: ${observed.n} releases, too few to average.",
            color = appTheme().inkMuted,
            style = appTheme().type.caption,
        )
    }
    AppButton("Open history and details", onOpen, Modifier.fillMaxWidth(), ThemeVariant.Tonal)
}

@Composable
private fun PlaybookLines(pb: Playbook?) {
    // A null playbook draws nothing, and each part below is optional on its own.
    if (pb == null) return
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.xs)) {
        pb.above?.let { Labeled("If it comes above forecast", it) }
        pb.below?.let { Labeled("If it comes below forecast", it) }
        pb.indiaLink?.let { Labeled("India link", it) }
    }
}

@Composable
private fun Labeled(label: String, body: String) {
    Column {
        Text(label, color = appTheme().inkMuted, style = appTheme().type.label)
        Text(body, color = appTheme().ink, style = appTheme().type.small)
    }
}

@Composable
private fun ConditionalCard(c: Conditional, wide: Boolean) {
    AppCard {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
            Text(
                c.condition,
                Modifier.weight(1f),
                color = appTheme().ink,
                style = appTheme().type.body.copy(fontWeight = FontWeight.SemiBold),
            )
            // Exactly 1 reads as the singular "1 case".
            val cases = c.n?.let { if (it == 1) "1 case" else "$it cases" } ?: "cases not given"
            // The pill warns when n is null or Fmt.weak(n) holds. The warning text below appears
            // only for Fmt.weak.
            TonePill(cases, if (!Fmt.weak(c.n) && c.n != null) Tone.Neutral else Tone.Warn)
        }
        if (Fmt.weak(c.n)) {
            Text(
                "Weak evidence: too few cases to rely on.",
                Modifier.padding(top = Spacing.xs),
                color = appTheme().accent,
                style = appTheme().type.caption,
            )
        }
        Spacer(Modifier.height(Spacing.sm))
        ReactionGrid(c.avg, columns = if (wide) 7 else 4)
    }
}
