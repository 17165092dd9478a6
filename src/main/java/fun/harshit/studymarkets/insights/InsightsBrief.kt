/*
 * Renders a market brief screen in Compose from a cached overview, along with the analyst question
 * box and the asset rows used inside it. BriefPage reads the cached value and its error together
 * to choose between a stale-data notice, a placeholder card and the full brief, then lays each
 * section out as keyed LazyColumn items. AnalystBox holds the draft question and the expand state,
 * sends questions through AnalystUi and shows each past answer in an AnswerCard. GroupCard lists
 * AssetRows, which take recent closes from LocalSparkSource when it supplies them and from cached
 * closes otherwise.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import app.ui.AppButton
import app.ui.AppCard
import app.ui.Corners
import app.ui.Hairline
import app.ui.IconRegistry
import app.ui.KitIcon
import app.ui.SectionTitle
import app.ui.Sizes
import app.ui.Spacing
import app.ui.ThemeVariant
import app.ui.appTheme
import app.ui.pressable
import app.ui.tabularFigures
import java.util.Locale

/** Optional source of recent closes per symbol; when it is null or returns null, cached closes are used. */
val LocalSparkSource = compositionLocalOf<((String) -> List<Double>)?> { null }

/**
 * The cached value and error are read together. A value with an error shows the older brief under
 * a notice. No value with an error shows the unavailable card, and no value without an error shows
 * the building card. Every item key must be unique across the whole list, which is why each
 * section uses its own prefix.
 */
@Composable
fun BriefPage(
    state: CachedResult<Overview>,
    event: EventItem?,
    now: Long,
    analyst: AnalystUi,
    onSymbol: (String) -> Unit,
    onEvent: (String) -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
    wide: Boolean = false,
) {
    val overview = state.value
    LazyColumn(
        modifier.fillMaxSize(),
        contentPadding = PaddingValues(Spacing.lg, Spacing.md, Spacing.lg, Spacing.md),
        verticalArrangement = Arrangement.spacedBy(Spacing.md),
    ) {
        // The header item is always first, so the list stays at the top when the brief arrives.
        item("headline") { Column { if (overview != null) BriefPageHeaderSlot(overview) } }
        // This item is always added: how old the brief is, and why a saved one shows.
        item("fresh") { Column { BriefPageFreshness(state, overview) } }
        // Without an overview the gate shows the loading, no-server or error state with a retry.
        if (overview == null) item("gate") { Column { BriefPageRetry(state, onRetry) } }
        else {
            overview.regime?.let { regime -> item("regime") { Column { BriefPageRegime(regime) } } }
            // The event comes from a separate parameter, not from the overview, so the strip can
            // appear or vanish on its own.
            if (event != null) item("next") { Column { BriefPageNextEvent(event, now, onEvent) } }
            item("ask") { Column { BriefPageAnalyst(analyst) } }
            // The "Markets" title is only added when at least one group exists, so an empty list
            // leaves no orphan heading.
            GroupMeta.sorted(overview.groups).let { gs ->
                if (gs.isNotEmpty()) item("gt") { Column(content = ComposableSingletonsInsightsBriefKt.marketsTitle) }
                when {
                    // Two groups per row when wide.
                    wide -> gs.chunked(2).forEachIndexed { i, row ->
                        item("gr$i") {
                            // For example, five groups chunk into rows of 2, 2 and 1, keyed gr0 to
                            // gr2 by row index.
                            BriefPageRows(row, onSymbol)(this)
                        }
                    }
                    else -> gs.forEach { item("g_${it.id}") { GroupContent(it, onSymbol)(this) } }
                }
            }
            if (overview.opportunities.isNotEmpty()) {
                item("ot") { Column(content = ComposableSingletonsInsightsBriefKt.opportunitiesTitle) }
                // Scenario items are keyed by position, so reordering the list reuses each slot's
                // item state by index.
                overview.opportunities.forEachIndexed { i, s -> item("o$i") { ScenarioContent(s)(this) } }
            }
            if (overview.risks.isNotEmpty()) {
                item("rt") { Column(content = ComposableSingletonsInsightsBriefKt.risksTitle) }
                overview.risks.forEachIndexed { i, s -> item("r$i") { Column { BriefPageScenario(s) } } }
            }
            if (overview.studies.isNotEmpty()) {
                item("st") { Column(content = ComposableSingletonsInsightsBriefKt.studiesTitle) }
                overview.studies.forEachIndexed { i, s -> item("s$i") { Column { BriefPageStudy(s) } } }
            }
            if (overview.trace.isNotEmpty()) item("trace") { Column { BriefPageTrace(overview) } }
        }
        item("footer") { Column { BriefPageFooter(overview) } }
    }
}

@Suppress("UNCHECKED_CAST")
@Composable
fun AnswerCard(answer: Answer, onOpenAsset: (String) -> Unit = InsightsMappingRouter(7) as (String) -> Unit, startOpen: Boolean = false) {
    // The card counts as long if it has evidence, at least two series points, any studies, or more
    // than 110 characters of text. A 110-character answer with nothing else stays short, and 111
    // characters makes it long. The open state is saved per answer id, so it resets when the id
    // changes.
    val openState = rememberSaveable(answer.id) { mutableStateOf(startOpen) }; val open by openState; val long = answer.evidence.isNotEmpty() || answer.series.size >= 2 || answer.studies.isNotEmpty() || (answer.text?.length ?: 0) > 110
    // Short answers pass no click handler, so they cannot be toggled.
    val toggle: (() -> Unit)? = if (long) InsightsNoArgSupplier(11, openState) as () -> Unit else null
    AppCard(onClick = toggle) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Spacing.md), verticalAlignment = Alignment.Top) {
            // The question is clamped to 2 lines when closed and 4 when open.
            Text(answer.question, Modifier.weight(1f), color = appTheme().ink, overflow = TextOverflow.Ellipsis, maxLines = if (open) 4 else 2,
                style = appTheme().type.body.copy(fontWeight = FontWeight.SemiBold))
            // The failed state is checked before running, so an answer flagged as both shows
            // "Failed". A running answer reads "Queued" only when its status is exactly "queued".
            if (answer.failed) TonePill("Failed", Tone.Down)
            else if (answer.running) TonePill(if (answer.status == "queued") "Queued" else "Working", Tone.Warn, Modifier, true)
            else TonePill("Done", Tone.Up)
            if (long) KitIcon(if (open) IconRegistry.trending else IconRegistry.trendDown, if (open) "Show less" else "Show the full answer", tint = appTheme().inkMuted, size = Sizes.icon)
        }
        if (answer.running) Text("The analyst is working on this. It keeps going while the app is open.", Modifier.padding(top = Spacing.sm), color = appTheme().inkMuted, style = appTheme().type.small)
        else if (answer.failed) Text(answer.error ?: "The analyst could not answer.", Modifier.padding(top = Spacing.sm), color = appTheme().down, style = appTheme().type.small)
        // When closed, the answer text is cut to 2 lines. When open, it has no line limit.
        answer.text?.let { Text(it, Modifier.padding(top = Spacing.sm), color = appTheme().ink, overflow = TextOverflow.Ellipsis, maxLines = if (open) Int.MAX_VALUE else 2, style = appTheme().type.body) }
        if (open) {
            // At most six evidence lines are shown, each after a small round dot pushed down to
            // sit level with the text.
            answer.evidence.take(6).forEach {
                Row(Modifier.fillMaxWidth().padding(top = Spacing.sm), horizontalArrangement = Arrangement.spacedBy(Spacing.md)) {
                    Spacer(Modifier.padding(top = Spacing.sm + Spacing.xs).size(Sizes.dot - Spacing.xs).background(appTheme().inkMuted, CircleShape))
                    Text(it, Modifier.weight(1f), color = appTheme().ink, style = appTheme().type.small)
                }
            }
            // The chart needs at least two points, the same threshold that makes the card long.
            if (answer.series.size >= 2) (InsightsKitCallback(answer.series, Modifier.fillMaxWidth().padding(top = Spacing.md).height(Spacing.xl + Sizes.touchTarget), "Chart from the answer, ${answer.series.size} points", 0, 0, 0) as @Composable () -> Unit)()
            // Each study gets a hairline above it as a separator.
            answer.studies.forEach { Hairline(Modifier.padding(top = Spacing.md)); Column(Modifier.padding(top = Spacing.md)) { StudyCard(it, Modifier, true) } }
        }
    }
}

@Suppress("UNCHECKED_CAST")
@Composable
fun AnalystBox(ui: AnalystUi, modifier: Modifier = Modifier) {
    // The draft question and the expand flag survive configuration changes. Only the first three
    // answers show until the list is expanded.
    val expandedState = rememberSaveable { mutableStateOf(false) }; val expanded by expandedState; val q = rememberSaveable { mutableStateOf("") }; val history = ui.history; val visible = if (expanded) history else history.take(3)
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(Spacing.md)) {
        SectionTitle("Ask the analyst")
        AppCard { AnalystBoxContent(ui, q) }
        // Keying by answer id keeps each card's saved open state with its own answer when new
        // answers push the list down.
        visible.forEach { key(it.id) { AnswerCard(it, ui.onOpenAsset) } }
        // With five answers, the button reads "Show 2 older answers". The button is hidden with
        // three or fewer.
        if (history.size > 3) AppButton(if (expanded) "Show fewer" else "Show ${history.size - 3} older answers", InsightsNoArgSupplier(10, expandedState) as () -> Unit, Modifier.fillMaxWidth(), ThemeVariant.Ghost)
    }
}

@Composable
fun RegimeCard(regime: Regime, modifier: Modifier = Modifier) {
    AppCard(modifier) { RegimeCardBody(regime)(this) }
}

@Composable
fun NextEventStrip(item: EventItem, now: Long, onOpen: () -> Unit) {
    AppCard(onClick = onOpen) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Spacing.md), verticalAlignment = Alignment.CenterVertically) {
            ImportanceMark(item.importance)
            Column(Modifier.weight(1f)) {
                Text("Next big event", color = appTheme().inkMuted, style = appTheme().type.label)
                Text(item.title, color = appTheme().ink, overflow = TextOverflow.Ellipsis, maxLines = 2, style = appTheme().type.body.copy(fontWeight = FontWeight.SemiBold))
            }
            Column(horizontalAlignment = Alignment.End) {
                // Country and time label are joined with a single space.
                Text(listOf(item.country, item.timeLabel).joinToString(" "), color = appTheme().inkMuted, maxLines = 1, style = appTheme().type.small.merge(tab))
                // The countdown is worked out from the now passed in, so it only changes when the
                // caller recomposes with a new time.
                Text(Events.countdown(now, item), color = appTheme().accent, maxLines = 1, style = appTheme().type.small.merge(tab))
            }
        }
    }
}

@Composable
fun GroupCard(group: Group, onAsset: (String) -> Unit, modifier: Modifier = Modifier) {
    // Each row reports its own symbol through onAsset.
    AppCard(modifier) { GroupCardBody(group, onAsset)(this) }
}

/**
 * A spark provider returning null falls through to the cached closes for that symbol. showSpark
 * set to false skips both sources.
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun AssetRow(asset: Asset, modifier: Modifier = Modifier, onClick: (() -> Unit)? = null, highlight: Boolean = false, showSpark: Boolean = true, compact: Boolean = false) {
    // Local provider first, cached closes second.
    val spark = if (!showSpark) null else LocalSparkSource.current?.invoke(asset.symbol) ?: rememberCachedCloses(asset.symbol)
    val shape = Corners.control
    var rowModifier = modifier.fillMaxWidth().heightIn(min = Sizes.touchTarget)
    // The press feedback uses the same shape as the highlight background, so both follow one
    // outline.
    if (onClick != null) rowModifier = rowModifier.pressable(onClick, shape = shape, role = Role.Button)
    if (highlight) {
        val dark = appTheme().isDark
        // Surface level used for the highlight.
        val tint = when (2.coerceIn(0, 2)) {
            0 -> appTheme().raisedSurface
            1 -> if (dark) appTheme().surface else appTheme().raisedSurface
            else -> if (dark) lerp(appTheme().surface, appTheme().ink, 0.065f) else appTheme().selectedSurface
        }
        // In dark theme the highlight tint is the surface colour blended 6.5% toward ink. The
        // background is applied before the padding, so it covers the padded area too.
        rowModifier = rowModifier.background(tint, shape)
    }
    // Merging descendants makes the row one accessibility node. Its description is the summary
    // line plus, for example, ", trend up" when a trend kind is known.
    rowModifier = rowModifier.padding(horizontal = Spacing.sm, vertical = Spacing.sm).semantics(mergeDescendants = true) {
        contentDescription = AssetList.summaryLine(asset) + (Tones.trend(asset.trend)?.let { ", trend ${it.name.lowercase(Locale.ROOT)}" } ?: "")
    }
    Column(rowModifier, verticalArrangement = Arrangement.spacedBy(Spacing.xs)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Spacing.md), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(asset.name, color = appTheme().ink, overflow = TextOverflow.Ellipsis, maxLines = 1, style = appTheme().type.body.copy(fontWeight = FontWeight.SemiBold))
                // The symbol line is hidden when it matches the name ignoring case, so a name
                // "BTC" with symbol "btc" shows only one line.
                if (!asset.name.equals(asset.symbol, ignoreCase = true))
                    Text(asset.symbol, color = appTheme().inkMuted, overflow = TextOverflow.Ellipsis, maxLines = 1, style = appTheme().type.label)
            }
            // A sparkline is drawn only with at least two closes.
            if (spark != null && spark.size >= 2) (InsightsKitCallback(spark, Modifier.size(Sizes.touchTarget, Spacing.lg), null, 0, 0, 2) as @Composable () -> Unit)()
            // The price is omitted when no last value exists.
            asset.last?.let { Text(Fmt.price(it), color = appTheme().ink, maxLines = 1, style = appTheme().type.body.merge(tab)) }
        }
        // Compact rows drop the whole second line of trend, RSI and change figures.
        if (!compact) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Spacing.md), verticalAlignment = Alignment.CenterVertically) {
                // An unrecognised trend gives null and no icon.
                when (Tones.trend(asset.trend)) {
                    TrendKind.Up -> KitIcon(IconRegistry.trending, "Trend up", tint = appTheme().up, size = Sizes.icon)
                    TrendKind.Down -> KitIcon(IconRegistry.trendDown, "Trend down", tint = appTheme().down, size = Sizes.icon)
                    TrendKind.Flat -> KitIcon(IconRegistry.iconFor("Remove") ?: IconRegistry.remove, "Trend sideways", tint = appTheme().inkMuted, size = Sizes.icon)
                    null -> {}
                }
                // The RSI pill appears only when Tones.rsi returns a label and tone pair.
                Tones.rsi(asset.rsi14)?.let { p -> TonePill(p.first, p.second) }
                // The 1d, 5d and 1m change spans are separated by three spaces and right-aligned
                // with tabular digits so the columns line up.
                Text(buildAnnotatedString {
                    append(changeSpan("1d", asset.change1d)); append("   "); append(changeSpan("5d", asset.change5d)); append("   "); append(changeSpan("1m", asset.change1m))
                }, Modifier.weight(1f), textAlign = TextAlign.End, style = appTheme().type.small.merge(tab))
            }
        }
    }
}

/** Opens or closes the older answers. */
fun toggleHistory(expanded: MutableState<Boolean>): Any {
    expanded.value = !expanded.value
    return Unit
}

/** Opens or closes one answer. */
fun toggleAnswerExpanded(open: MutableState<Boolean>): Any {
    open.value = !open.value
    return Unit
}

/** An answer card with nowhere to open an asset ignores the pick. */
fun ignoreAnswerAsset(symbol: String): Any = Unit
