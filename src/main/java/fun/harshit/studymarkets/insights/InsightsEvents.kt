/*
 * Draws the economic-event screens in Compose: a list pane of sorted event cards and a detail pane
 * with a header, live reactions, playbook, past releases, beat and miss bars, conditional cards
 * and India lines. Each pane reads a CachedResult; when its value is null a retry or gate item
 * replaces the body, and the freshness line and IST footer are always drawn. Figures, labels and
 * surprise tones come from the Events and Fmt helpers, so the card, the figure row and the spoken
 * descriptions stay consistent. The list keeps one saveable expanded id for all rows, and the
 * history card keeps its own saveable show-all flag. The invoke, describe, apply and toggle
 * functions at the end each run one composable or semantics step and return Unit as Any, ignoring
 * their changed, flags and defaults arguments.
 */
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
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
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
 * Picks the comparison for one past release: "Forecast 3.1%" when a raw forecast exists, otherwise
 * "Previous 2.9% (no consensus)", or "Previous n/a (no consensus)" when Fmt.fig gives null for the
 * previous figure.
 */
fun figureCompare(row: HistoryRow, unit: String?): String =
    if (row.forecast?.raw != null) {
        "Forecast ${Fmt.fig(row.forecast, unit)}"
    } else {
        "Previous ${Fmt.fig(row.previous, unit) ?: "n/a"} (no consensus)"
    }

/**
 * Top card of the detail pane: the importance, country and day line, the title, a chart slot, an
 * optional consensus line, an optional surprise pill and the reminders text.
 */
@Suppress("UNCHECKED_CAST")
@Composable
private fun DetailHeader(event: EventItem, nowMs: Long) {
    // Computed once from the same inputs FigureRow uses, so the pill tone matches the colour of
    // the list row's Actual cell; null means no pill is drawn.
    val s = Events.surprise(event.actual, event.forecast, event.previous, event.unit, event.forecastDerived)
    AppCard {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ImportanceMark(event.importance)
            CountryTag(event.country)
            // Joins only the non-null parts, e.g. a day label plus "18:30 IST" gives "<day>, 18:30
            // IST", and a missing time leaves just the day label.
            val subtitle = listOfNotNull(Fmt.dayLabel(event.dateIso), event.timeLabel?.let { "$it IST" })
                .joinToString(", ")
            // The weight lets the subtitle take whatever width the mark and tag leave, and it is
            // cut to one ellipsized line rather than wrapping.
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
        // The chart slot is built by InsightsChartCallback from the event and nowMs, then invoked
        // as a composable inside this column.
        Column(Modifier.padding(top = Spacing.sm)) {
            (InsightsChartCallback(event, nowMs, Modifier, 0, 0) as @Composable () -> Unit)()
        }

        // Without a listed forecast (or with a derived one) the consensus line explains what is compared.
        if (event.forecast?.raw == null || event.forecastDerived) {
            // Shown when the forecast has no raw value or was derived, so the reader sees what the
            // surprise was measured against.
            val consensus = Fmt.consensusLine(event.forecast, event.previous, event.unit, event.forecastDerived)
            Text(consensus, Modifier.padding(top = Spacing.xs), color = appTheme().inkMuted, style = appTheme().type.caption)
        }

        if (s != null) {
            Row(Modifier.padding(top = Spacing.xs)) {
                TonePill(s.label, s.tone)
            }
        }
        // Drawn on every header, even when the event has no reminders; the wording comes from
        // Events.remindersText.
        Text(
            Events.remindersText(event.reminders),
            Modifier.padding(top = Spacing.xs),
            color = appTheme().inkMuted,
            style = appTheme().type.caption,
        )
    }
}

/**
 * Small pill with a country code; returns before drawing anything for a null or blank country, so
 * callers need not check first.
 */
@Composable
fun CountryTag(country: String?) {
    if (country.isNullOrBlank()) return
    // Locale.ROOT keeps the upper-casing independent of the device language, and take(3) keeps at
    // most three characters, so "us" becomes "US" and "india" becomes "IND".
    val code = country.uppercase(Locale.ROOT).take(3)
    // In dark themes the tint is the surface moved 6.5% toward the ink colour; light themes use
    // the theme's selectedSurface. EventRow uses the same rule for a selected card.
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

/**
 * One labelled figure column, with a muted label over a single-line value.
 */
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
        // Only Tone.Neutral falls back to ink or inkMuted, chosen by emphasis; any other tone
        // takes its colour from toneColor.
        val color = if (tone == Tone.Neutral) {
            if (emphasis) appTheme().ink else appTheme().inkMuted
        } else {
            toneColor(tone)
        }
        // A null value prints an em dash, so a missing figure keeps the cell's height and
        // alignment.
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

/**
 * Compact row for a list card: previous, forecast, actual and a status or countdown column.
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun FigureRow(event: EventItem, nowMs: Long, modifier: Modifier = Modifier) {
    val surprise = Events.surprise(event.actual, event.forecast, event.previous, event.unit, event.forecastDerived)
    Row(modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
        (InsightsControlsCallback("Previous", Fmt.fig(event.previous, event.unit), Modifier.weight(1f), Tone.Neutral, false, 0, 0) as @Composable () -> Unit)()
        // The label reads "Estimate" when the forecast was derived; without a raw forecast the
        // value is the text "n/a" rather than the em dash.
        FigCell(
            if (event.forecastDerived) "Estimate" else "Forecast",
            if (event.forecast?.raw != null) Fmt.fig(event.forecast, event.unit) else "n/a",
            Modifier.weight(1f),
        )
        // The actual figure is emphasised and coloured by the surprise tone; with no surprise it
        // falls back to neutral, which with emphasis means the ink colour.
        FigCell(
            "Actual",
            Fmt.fig(event.actual, event.unit),
            Modifier.weight(1f),
            surprise?.tone ?: Tone.Neutral,
            emphasis = true,
        )
        // Released events show "Status" in muted ink, while upcoming ones show "Starts" with the
        // countdown in the accent colour.
        val released = Events.released(event)
        // With weights 1, 1, 1 and 1.5 the status column gets 1.5 of 4.5 shares, one third of the
        // row width, which leaves room for a two-line countdown.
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

/**
 * Scrolling list of events: range tabs, freshness, then a retry gate, an empty note or the events,
 * then the footer.
 */
@Composable
fun EventsListPane(
    result: CachedResult<EventList>,
    weekView: Boolean,
    onWeekViewChange: (Boolean) -> Unit,
    nowMs: Long,
    selectedId: String?,
    onSelect: (String?) -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // One saveable id shared by every row and handed to each row's content, so the open row
    // survives recreation.
    val expanded = rememberSaveable { mutableStateOf<String?>("") }
    val list = result.value
    LazyColumn(
        modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = Spacing.md, vertical = Spacing.sm),
        verticalArrangement = Arrangement.spacedBy(Spacing.sm),
    ) {
        item(key = "range") {
            EventsListTabs(weekView, onWeekViewChange)
        }
        item(key = "fresh") {
            EventsListFreshness(result, list)
        }
        // A null value means nothing is cached or loaded yet, so the gate with the retry action
        // takes the place of the whole list.
        if (list == null) {
            item(key = "gate") {
                EventsListRetry(result, onRetry)
            }
        } else {
            val events = Events.sorted(list.events)
            // An empty note is added for an empty list; the loop below then adds no items, and the
            // footer still follows.
            if (events.isEmpty()) {
                item(key = "none") {
                    EventsListEmpty(weekView)
                }
            }
            // In the week view a day header precedes the first event of each IST day.
            var lastDay: String? = null
            for (event in events) {
                // The day comes from timeMs read in the IST zone, so an instant at 20:00 UTC falls
                // on the next day at 01:30 IST; without timeMs the first ten characters of dateIso
                // are used.
                val day = event.timeMs?.let {
                    Instant.ofEpochMilli(it).atZone(IST).toLocalDate().toString()
                } ?: event.dateIso?.take(10)
                // Headers appear only in the week view. Lazy list keys must be unique, so each
                // day's events have to be contiguous in events, or a second "day" key with the
                // same day would repeat.
                if (weekView && day != null && day != lastDay) {
                    item(key = "day$day") {
                        EventsListDay(day)
                    }
                    lastDay = day
                }
                // Adding timeMs to the id keeps keys distinct when the same id appears at two
                // different times.
                val key = "e_${event.id}_${event.timeMs}"
                item(key = key) {
                    EventRowContentLambda(event, nowMs, selectedId, expanded, onSelect)()
                }
            }
        }
        // The footer always comes last, with or without list data.
        item(key = "footer") {
            EventsFooterLambda(list)()
            Text("Times are IST.", color = appTheme().inkMuted, style = appTheme().type.caption)
        }
    }
}

/**
 * Detail pane for one event, drawn as a lazy column whose items come from EventDetailCallback.
 */
@Suppress("UNCHECKED_CAST")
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
    // The loaded detail's event is preferred; the caller's event fills in while the detail is
    // loading or has failed, so the header can show before the detail arrives.
    val item = detail?.event ?: event
    // The list content is built by EventDetailCallback from the item, the detail, the result,
    // nowMs, onRetry and wide.
    LazyColumn(
        modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = Spacing.md, vertical = Spacing.sm),
        verticalArrangement = Arrangement.spacedBy(Spacing.sm),
        content = EventDetailCallback(item, detail, result, nowMs, onRetry, wide) as LazyListScope.() -> Unit,
    )
}

/** The detail pane's items: header, live strip, playbook, past releases, conditions, India lines. */
@Suppress("UNCHECKED_CAST")
fun invokeEventDetailContent(item: EventItem?, detail: EventDetail?, result: CachedResult<EventDetail>, nowMs: Long, onRetry: () -> Unit, wide: Boolean, scope: LazyListScope): Any {
    // Items are added in a fixed order: freshness, header, then either the gate or the detail
    // sections, and the footer last.
    with(scope) {
        item(key = "fresh") {
            FreshnessLine(result, detail?.meta?.dataAsOf)
        }
        // The header is skipped only when neither the detail nor the caller supplied an event.
        if (item != null) {
            item(key = "head") { DetailHeader(item, nowMs) }
        }
        if (detail == null) {
            item(key = "gate") {
                // Without detail data the gate stands in for all the sections, while the freshness
                // line and footer stay.
                ResourceGate(result, onRetry, subject = "this event", content = ComposableSingletonsInsightsEventsKt.emptyEventDetail)
            }
        } else {
            if (detail.live.isNotEmpty()) {
                // The live item is added only when there are live reactions, and its content is
                // built by InsightsTechnicalCallback from them.
                item(key = "live") { (InsightsTechnicalCallback(detail.live, 0, 0) as @Composable () -> Unit)() }
            }
            item(key = "pb") {
                EventDetailPaneSectionContent(detail)
            }
            // The history title, the history card and the beat and miss item share one condition,
            // so none of them appears without past releases.
            if (detail.history.isNotEmpty()) {
                item(key = "ht") {
                    Column { EventDetailPaneHistory(detail) }
                }
                item(key = "hist") { EventDetailPaneHistoryCard(detail, wide) }
                item(key = "bm") { (EventDetailFunction(detail, 0, 1) as @Composable () -> Unit)() }
            }
            if (detail.conditional.isNotEmpty()) {
                item(key = "ct") {
                    Column(content = ComposableSingletonsInsightsEventsKt.alreadyMovingTitle)
                }
                // Conditional cards are keyed by list index, so keys stay unique even when two
                // conditions have the same text.
                detail.conditional.forEachIndexed { i, conditional ->
                    item(key = "c$i") { EventDetailPaneConditional(conditional, wide) }
                }
            }
            // India lines are built from the history, the observed averages and the playbook; an
            // empty result hides both the title and the card.
            val lines = Events.indiaLines(detail.history, detail.event.observed, detail.event.playbook)
            if (lines.isNotEmpty()) {
                item(key = "it") {
                    Column(content = ComposableSingletonsInsightsEventsKt.indiaTitle)
                }
                item(key = "india") {
                    AppCard {
                        lines.forEach { Text(it, color = appTheme().ink, style = appTheme().type.small) }
                    }
                }
            }
            // The "no past releases" note appears only when there is neither history nor any
            // conditional card.
            if (detail.history.isEmpty() && detail.conditional.isEmpty()) {
                item(key = "nohist") {
                    Column(content = ComposableSingletonsInsightsEventsKt.noPastReleases)
                }
            }
        }
        item(key = "footer") {
            InsightsFooter(detail?.meta)
            Text("Times are IST.", color = appTheme().inkMuted, style = appTheme().type.caption)
        }
    }
    // Unit is returned as Any so the function fits a result type of Any.
    return Unit
}

/**
 * One list card: it builds a spoken summary, tints the card when selected, and delegates the
 * visible layout to EventRowContent.
 */
@Suppress("UNCHECKED_CAST")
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
        // The summary reads like "<title>, <importance>, US, 18:30 IST. <consensus>. Actual 3.1%.
        // <countdown>. <reminders>", and missing country, time or actual parts are left out.
        append(event.title + ", " + Fmt.importanceLabel(event.importance))
        event.country?.let { append(", $it") }
        event.timeLabel?.let { append(", $it IST") }
        append(". " + Fmt.consensusLine(event.forecast, event.previous, event.unit, event.forecastDerived) + ". ")
        val act = Fmt.fig(event.actual, event.unit)
        if (act != null) append("Actual $act. ")
        append(Events.countdown(nowMs, event))
        append(". " + Events.remindersText(event.reminders))
    }
    // Only a selected card gets a background, using the same dark and light tint rule as
    // CountryTag.
    val cardModifier = if (selected) {
        val background = if (appTheme().isDark) {
            lerp(appTheme().surface, appTheme().ink, 0.065f)
        } else {
            appTheme().selectedSurface
        }
        // A theme shape style of "continuous" draws the tint with SmoothShape(14, corner); any
        // other style uses Corners.card.
        val shape = if (appTheme().shapes.style == "continuous") {
            SmoothShape(14, appTheme().shapes.corner)
        } else {
            Corners.card
        }
        modifier.background(background, shape)
    } else {
        modifier
    }
    // The card is tagged with the event's id and says whether its detail is the one open.
    AppCard(cardModifier.semantics(properties = InsightsNotesCardCallback(event.id, selected) as SemanticsPropertyReceiver.() -> Unit), onClick) {
        // The merged semantics make screen readers announce desc as one unit.
        EventRowContent(event, desc, nowMs, expanded, onOpen)
    }
}

@Composable
private fun LiveStrip(live: List<LiveReaction>) {
    AppCard { LiveStripLambda(live)() }
}

/** The history card as a restartable piece; app.ui.TradeContent kind 1 runs it. */
@Composable
fun invokeHistoryCard(history: List<HistoryRow>, unit: String?, wide: Boolean, flags: Int): Any {
    // The flags argument is ignored; this only runs HistoryCard.
    HistoryCard(history, unit, wide)
    return Unit
}

/**
 * Card of past releases that shows at most six rows until the show-all flag is set.
 */
@Composable
internal fun HistoryCard(history: List<HistoryRow>, unit: String?, wide: Boolean) {
    // The flag is saveable, so an expanded history stays expanded across recreation; toggleShowAll
    // flips it.
    val showAll = rememberSaveable { mutableStateOf(false) }
    // With ten rows six are shown, and after a toggle all ten are shown; the full history is also
    // passed on so the card can still see every row.
    val shown = if (showAll.value) history else history.take(6)
    AppCard { HistoryCardLambda(shown, history, showAll, unit, wide)() }
}

/**
 * A coloured pill-shaped dot with a one-line muted caption beside it.
 */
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

/**
 * Bars comparing the average move of each market after releases above and below forecast.
 */
@Suppress("UNCHECKED_CAST")
@Composable
internal fun BeatMissCard(detail: EventDetail) {
    // The result splits into per-key beat averages, per-key miss averages, and a pair of case
    // counts used in the legend.
    val (beat, miss, counts) = Events.beatMiss(detail.event.observed, detail.history)
    val known = Fmt.reactionKeys.filter { beat.containsKey(it) || miss.containsKey(it) }
    val extra = (beat.keys + miss.keys).filter { it !in Fmt.reactionKeys }
    // Keys not in Fmt.reactionKeys come first in alphabetical order, then the known keys in the
    // order Fmt.reactionKeys gives.
    val keys = extra.sorted() + known
    // With no key on either side, nothing is drawn, not even the card.
    if (keys.isEmpty()) return

    // Keys ending in "_bp" are scaled against their own peak, the rest against theirs.
    fun peakOf(bp: Boolean): Double =
        max(
            0.01,
            keys.filter { it.endsWith("_bp") == bp }
                .maxOfOrNull { max(abs(beat[it] ?: 0.0), abs(miss[it] ?: 0.0)) } ?: 0.0,
        )

    // Each scale is the largest absolute value among its keys with a floor of 0.01, so a group of
    // all zeros never divides by zero; beat 0.4 and miss -0.8 give a peak of 0.8.
    val plainPeak = peakOf(false)
    val bpPeak = peakOf(true)
    // The first two theme accents colour the bars, falling back to primary and secondary when the
    // theme has fewer accents.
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
            (InsightsStrategyCallback(0, 0, beatColor.value.toLong(), "Above (${counts.first})") as @Composable () -> Unit)()
            (InsightsStrategyCallback(0, 0, missColor.value.toLong(), "Below (${counts.second})") as @Composable () -> Unit)()
        }
        keys.forEach { key ->
            val peak = if (key.endsWith("_bp")) bpPeak else plainPeak
            Text(
                Fmt.reactionLabel(key),
                Modifier.semantics(properties = InsightsTechnicalCardCallback(key, beat[key], miss[key], 0) as SemanticsPropertyReceiver.() -> Unit),
                color = appTheme().inkMuted,
                maxLines = 1,
                style = appTheme().type.label,
            )
            // Every key gets two bars, beat then miss, and a missing side counts as 0.0, which
            // leaves an empty track.
            for ((value, color) in listOf((beat[key] ?: 0.0) to beatColor, (miss[key] ?: 0.0) to missColor)) {
                Box(Modifier.fillMaxWidth().height(Sizes.dot).background(rule)) {
                    // The width is the absolute value over the key's peak, clamped to 0..1, so the
                    // sign is dropped: with peak 0.8 a value of 0.4 fills half the track and -0.8
                    // fills all of it.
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

/**
 * Expanded section of a list card: the playbook note, a caveat, any observed averages and a button
 * to open the detail.
 */
@Suppress("UNCHECKED_CAST")
@Composable
internal fun EventExtras(event: EventItem, onOpen: () -> Unit) {
    Hairline(Modifier.padding(top = Spacing.xs))
    val heading = appTheme().type.small.copy(fontWeight = FontWeight.SemiBold)
    Text("Usually what happens", color = appTheme().ink, style = heading)
    if (event.playbook == null) {
        Text("No textbook note for this event.", color = appTheme().inkMuted, style = appTheme().type.small)
    } else {
        (PlaybookEventFunction(event.playbook, 0, 0) as @Composable () -> Unit)()
    }
    Text(
        "A textbook expectation, not a prediction. It depends on what the market had already priced in.",
        color = appTheme().inkMuted,
        style = appTheme().type.caption,
    )
    // The observed heading needs at least one non-empty side; a side with no entries is skipped on
    // its own.
    val observed = event.observed
    if (observed != null && (observed.beat.isNotEmpty() || observed.miss.isNotEmpty())) {
        // Optional counts are added only when present, e.g. " (12 releases)" or ", 5 cases".
        val nLabel = observed.n?.let { " ($it releases)" } ?: ""
        Text("What we observed$nLabel", color = appTheme().ink, style = heading)
        if (observed.beat.isNotEmpty()) {
            val bn = observed.beatN?.let { ", $it cases" } ?: ""
            Text("Above forecast$bn", color = appTheme().inkMuted, style = appTheme().type.label)
            (InsightsKitMapCallback(observed.beat, Modifier, 4, 0, 0, 0) as @Composable () -> Unit)()
        }
        if (observed.miss.isNotEmpty()) {
            val mn = observed.missN?.let { ", $it cases" } ?: ""
            Text("Below forecast$mn", color = appTheme().inkMuted, style = appTheme().type.label)
            (InsightsKitMapCallback(observed.miss, Modifier, 4, 0, 0, 0) as @Composable () -> Unit)()
        }
    } else if (observed?.n != null) {
        // With no averages to show but a release count known, only this caption appears; with
        // observed null nothing is drawn.
        Text(
            "Observed so far: ${observed.n} releases, too few to average.",
            color = appTheme().inkMuted,
            style = appTheme().type.caption,
        )
    }
    // The button is always shown, whether or not the event has a playbook or observed data.
    AppButton("Open history and details", onOpen, Modifier.fillMaxWidth(), ThemeVariant.Tonal)
}

/**
 * Up to three labelled playbook lines, in the order above, below, India link, each only when
 * present; a null playbook draws nothing.
 */
@Suppress("UNCHECKED_CAST")
@Composable
internal fun PlaybookLines(pb: Playbook?) {
    if (pb == null) return
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.xs)) {
        pb.above?.let { (EventItemFunction("If it comes above forecast", 0, 1, it) as @Composable () -> Unit)() }
        pb.below?.let { (EventItemFunction("If it comes below forecast", 0, 1, it) as @Composable () -> Unit)() }
        pb.indiaLink?.let { (EventItemFunction("India link", 0, 1, it) as @Composable () -> Unit)() }
    }
}

/**
 * A muted label over an ink body text.
 */
@Composable
private fun Labeled(label: String, body: String) {
    Column {
        Text(label, color = appTheme().inkMuted, style = appTheme().type.label)
        Text(body, color = appTheme().ink, style = appTheme().type.small)
    }
}

/**
 * Card for one condition with its case count, an optional weak-evidence warning and a grid of
 * average reactions.
 */
@Composable
internal fun ConditionalCard(c: Conditional, wide: Boolean) {
    AppCard {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
            Text(
                c.condition,
                Modifier.weight(1f),
                color = appTheme().ink,
                style = appTheme().type.body.copy(fontWeight = FontWeight.SemiBold),
            )
            // A count of 1 reads "1 case", 5 reads "5 cases", and null reads "cases not given".
            val cases = c.n?.let { if (it == 1) "1 case" else "$it cases" } ?: "cases not given"
            // The pill is neutral only for a known count that Fmt.weak does not flag; a null count
            // always gets the warning tone.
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
        // Wide layouts fit seven columns of reactions and narrow ones four.
        ReactionGrid(c.avg, columns = if (wide) 7 else 4)
    }
}

/** Whether the detail pane shows the tabbed range: index 1 is the seven days. */
fun onTabSelected(onWeek: (Boolean) -> Unit, index: Int): Any {
    // Only index 1 turns the week view on; index 0 or any other index turns it off.
    onWeek(index == 1)
    return Unit
}

/** Tags an event's card with its [id] and marks the one whose detail is open. */
fun applyRowSemantics(id: String, selected: Boolean, receiver: SemanticsPropertyReceiver): Any {
    // The test tag is the event id, so a UI test can find a particular card.
    receiver.testTag = id
    receiver.selected = selected
    return Unit
}

/** Shows all past releases, or the first six again. */
fun toggleShowAll(showAll: MutableState<Boolean>): Any {
    // Flipping the saved state makes HistoryCard recompose with either all rows or the first six.
    showAll.value = !showAll.value
    return Unit
}

/** One past release read out as a whole: date, actual against forecast, class and reactions. */
@Suppress("UNCHECKED_CAST")
fun describeRow(row: HistoryRow, unit: String?, receiver: SemanticsPropertyReceiver): Any {
    // A missing actual reads as "n/a", and a date with no day label is read as the raw date.
    val actual = Fmt.fig(row.actual, unit) ?: "n/a"
    // The description reads "<day>: actual 3.1%, Forecast 3.0%, <class>. " followed by the
    // reactions in Fmt's order, joined with commas through InsightsMappingRouter(0).
    receiver.contentDescription = "${Fmt.dayLabel(row.date) ?: row.date}: actual $actual, ${figureCompare(row, unit)}, " +
        "${Fmt.classLabel(row.surpriseClass) ?: ""}. " +
        Fmt.orderedReactions(row.reactions).joinToString(", ", transform = InsightsMappingRouter(0) as (Pair<String, Double>) -> CharSequence)
    return Unit
}

/** A reaction as "Nifty +0.42%". */
fun formatReaction(reaction: Pair<String, Double>): String =
    "${Fmt.reactionLabel(reaction.first)} ${Fmt.reactionText(reaction.first, reaction.second)}"

/** A live reaction as "Nifty +0.42%" (the live strip's reading). */
fun liveStripFormatReaction(reaction: Pair<String, Double>): String = formatReaction(reaction)

/** One market's average moves above and below forecast, read out together. */
fun describeBeatMiss(key: String, beat: Double?, miss: Double?, receiver: SemanticsPropertyReceiver): Any {
    // A missing side reads "n/a", e.g. "<label>: above forecast +0.42%, below forecast n/a".
    receiver.contentDescription = Fmt.reactionLabel(key) + ": above forecast " + (beat?.let { Fmt.reactionText(key, it) } ?: "n/a") +
        ", below forecast " + (miss?.let { Fmt.reactionText(key, it) } ?: "n/a")
    return Unit
}

@Composable
fun invokeBeatMissCard(detail: EventDetail, changed: Int): Any {
    // Each invoke wrapper below ignores its changed and defaults arguments and returns Unit as
    // Any.
    BeatMissCard(detail)
    return Unit
}

/** The beat and miss card through the detail pane's wrapper. */
@Composable
fun invokeBeatMissCardRetained(detail: EventDetail, changed: Int): Any {
    // Unlike invokeBeatMissCard, this goes through EventDetailPaneBeatMiss rather than calling
    // BeatMissCard directly.
    EventDetailPaneBeatMiss(detail)
    return Unit
}

@Composable
fun invokeEventExtras(event: EventItem, onOpen: () -> Unit, changed: Int): Any {
    EventExtras(event, onOpen)
    return Unit
}

@Composable
fun invokeLabeled(label: String, body: String, changed: Int): Any {
    Labeled(label, body)
    return Unit
}

@Composable
fun invokeFigureRow(event: EventItem, nowMs: Long, modifier: Modifier, changed: Int, defaults: Int): Any {
    FigureRow(event, nowMs, modifier)
    return Unit
}

@Composable
fun invokeFigCell(label: String, value: String?, modifier: Modifier, tone: Tone, emphasis: Boolean, changed: Int, defaults: Int): Any {
    FigCell(label, value, modifier, tone, emphasis)
    return Unit
}

@Composable
@JvmName("invokeLegendDot")
fun invokeLegendDot(color: Color, label: String, changed: Int): Any {
    LegendDot(color, label)
    return Unit
}

@Composable
fun invokeLiveStrip(live: List<LiveReaction>, changed: Int): Any {
    LiveStrip(live)
    return Unit
}

@Composable
fun invokePlaybookLines(playbook: Playbook?, changed: Int): Any {
    PlaybookLines(playbook)
    return Unit
}

/** The playbook lines through the detail pane's section. */
@Composable
fun invokePlaybookLinesRetained(playbook: Playbook?, changed: Int): Any {
    // Draws the same lines as invokePlaybookLines.
    PlaybookLines(playbook)
    return Unit
}
