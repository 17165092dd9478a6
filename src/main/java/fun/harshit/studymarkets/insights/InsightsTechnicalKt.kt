/*
 * Renders a screen of technical insights for one asset, plus a searchable asset list that can open
 * in a sheet. TechnicalPane is one lazy column of keyed items: a header, interval chips, freshness
 * info, then either a loading or error gate, a no-candles message, or the readout, chart, layer
 * toggles and the cards for levels, scenarios, notes, track record and studies, then a footer. Its
 * chart state lives in saveable holders. The visible span and candle offset are kept as a count
 * and a distance from the newest candle, and the crosshair index uses -1 for none. These three
 * reset when the symbol or interval changes, while the EMA and band switches persist. Small
 * top-level functions flip or store values in these MutableState and MutableIntState holders and
 * set semantics descriptions, each returning Unit typed as Any.
 */
@file:JvmName("InsightsTechnicalKt")

package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import app.ui.AppCard
import app.ui.AppTextField
import app.ui.Corners
import app.ui.Hairline
import app.ui.HintText
import app.ui.KitIcon
import app.ui.KitIcons
import app.ui.Sheet
import app.ui.Sizes
import app.ui.Spacing
import app.ui.appTheme
import app.ui.pressable
import app.ui.screenSize
import app.ui.tabularFigures

/**
 * The default for TechnicalPane's intervals parameter. selectInterval reads by position, so a chip
 * index picks from whichever list is actually passed.
 */
val INTERVALS: List<String> = listOf("5m", "15m", "1h", "1d")

// Style with tabular figures so numbers line up
internal val Tab: TextStyle
    get() = tabularFigures()

/**
 * A search field over a scrolling asset list. The query survives recreation, and only the filtered
 * rows are handed to the list's content.
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun AssetListPane(
    list: List<AssetList.Row>,
    selected: String,
    onPick: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    var query by rememberSaveable { mutableStateOf("") }
    // The filter reruns only when the list or the query changes, not on every recomposition.
    val shown = remember(list, query) { AssetList.filter(list, query) }
    Column(modifier.fillMaxSize()) {
        // Input is cut to its first 24 characters before it is stored, so longer pasted text is
        // truncated rather than rejected.
        AppTextField(
            query,
            { query = it.take(24) },
            Modifier.fillMaxWidth().padding(horizontal = Spacing.md),
            "Search assets",
            true,
            false,
        )
        // The hint tells an empty source list apart from a query that matches nothing. The
        // LazyColumn below is still composed, just with no rows.
        if (shown.isEmpty()) {
            HintText(
                if (list.isEmpty()) "No assets yet. Open the Brief first." else "Nothing matches.",
                Modifier.padding(Spacing.lg),
            )
        }
        // weight(1f) gives the list whatever height is left under the search field and any hint,
        // so it scrolls inside that space.
        LazyColumn(
            Modifier.weight(1f).fillMaxWidth(),
            contentPadding = PaddingValues(vertical = Spacing.sm),
            verticalArrangement = Arrangement.spacedBy(Spacing.xs),
            content = InsightsTechnicalCardCallback(shown, onPick, selected) as LazyListScope.() -> Unit,
        )
    }
}

/** The asset list's rows, each run of a group under its title (the body of the pane's list). */
fun assetListItems(rows: List<AssetList.Row>, onPick: (String) -> Unit, selected: String, scope: LazyListScope): Any {
    // Items are added straight into the caller's LazyListScope, so they appear in the order of
    // rows.
    with(scope) {
        // A header item starts each run of rows sharing a group
        var group: String? = null
        // A header is emitted only where groupId differs from the previous row's. Rows of one
        // group therefore get a single header only if they arrive together. For example, groups A,
        // A, B yield headers before the first A and before B.
        for (row in rows) {
            if (row.groupId != group) {
                group = row.groupId
                item(key = "grp_" + row.groupId) {
                    Text(
                        GroupMeta.title(row.groupId),
                        Modifier.padding(horizontal = Spacing.md),
                        color = appTheme().inkMuted,
                        style = appTheme().type.caption,
                    )
                }
            }
            // Keying by symbol lets scroll position and item state follow an asset as the filter
            // adds or removes rows around it.
            item(key = row.asset.symbol) {
                // The symbol is captured here so the click lambda reports this row's symbol to
                // onPick.
                val symbol = row.asset.symbol
                Row(
                    Modifier
                        .fillMaxWidth()
                        .heightIn(min = Sizes.rowMin)
                        .clickable { onPick(symbol) }
                        .padding(horizontal = Spacing.md),
                    horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Only the row whose symbol equals selected exactly is drawn in full ink; all
                    // others are muted.
                    Text(
                        symbol,
                        color = if (symbol == selected) appTheme().ink else appTheme().inkMuted,
                        style = appTheme().type.body.merge(Tab),
                    )
                    // The name takes the remaining width and is cut with an ellipsis on one line,
                    // so long names never push the row taller.
                    Text(
                        row.asset.name,
                        Modifier.weight(1f),
                        color = appTheme().inkMuted,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = appTheme().type.caption,
                    )
                }
            }
        }
    }
    // Always returns Unit, typed as Any.
    return Unit
}

/**
 * The list is capped at 480dp inside the sheet, so long lists scroll there. Picking calls onPick
 * only; closing the sheet after a pick is left to onPick's caller.
 */
@Composable
fun AssetPickerSheet(
    rows: List<AssetList.Row>,
    selected: String,
    onPick: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    Sheet(onDismiss, null) {
        Text(
            "Choose an asset",
            Modifier.padding(bottom = Spacing.sm),
            style = appTheme().type.title,
        )
        AssetListPane(rows, selected, onPick, Modifier.heightIn(max = 480.dp))
    }
}

/**
 * Each backtest gets one row with its formatted line and at most one warning pill.
 */
@Composable
internal fun BacktestCard(rows: List<Backtest>) {
    AppCard {
        // Rows are keyed by position, so reordering the list moves state with the index, not with
        // the backtest.
        rows.forEachIndexed { i, backtest ->
            key(i) {
                Row(
                    Modifier.fillMaxWidth().padding(vertical = Spacing.md),
                    horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
                ) {
                    Text(
                        Fmt.backtestLine(backtest),
                        Modifier.weight(1f),
                        color = appTheme().ink,
                        style = appTheme().type.body.merge(Tab),
                    )
                    // The checks run in order, so at most one pill shows. notMeaningful wins over
                    // weak evidence, and weak evidence wins over a missing n.
                    if (backtest.notMeaningful) {
                        TonePill("Not enough history", Tone.Warn)
                    } else if (Fmt.weak(backtest.n)) {
                        TonePill("Weak evidence", Tone.Warn)
                    } else if (backtest.n == null) {
                        TonePill("No sample size", Tone.Warn)
                    }
                }
                // A hairline goes between rows but not after the last one.
                if (i < rows.lastIndex) {
                    Hairline()
                }
            }
        }
    }
}

/**
 * Lists every level as a line in one card, resistances first and then supports.
 */
@Suppress("UNCHECKED_CAST")
@Composable
internal fun LevelsCard(list: List<Level>) {
    // Supports from the highest down, resistances from the lowest up
    val supports = list.filter { it.isSupport }.sortedByDescending { it.price }
    // Example: resistances 110 and 105 with supports 95 and 90 display as 105, 110, 95, 90.
    val resistances = list.filter { !it.isSupport }.sortedBy { it.price }
    val label = InsightsMappingRouter(2) as (Level) -> String
    AppCard {
        for (level in resistances) {
            Text(
                label(level),
                color = appTheme().ink,
                style = appTheme().type.body.merge(Tab),
            )
        }
        for (level in supports) {
            Text(
                label(level),
                color = appTheme().ink,
                style = appTheme().type.body.merge(Tab),
            )
        }
    }
}

@Suppress("UNCHECKED_CAST")
@Composable
internal fun NotesCard(list: List<Note>) {
    // Tapping the card shows or hides the evidence under each note.
    val open = rememberSaveable { mutableStateOf(false) }
    // Only when at least one note has evidence does the card get a click action and a state
    // description. Otherwise the click argument is null.
    val hasEvidence = list.any { it.evidence.isNotEmpty() }
    AppCard(
        Modifier.semantics(properties = InsightsNotesCardCallback(hasEvidence, open) as SemanticsPropertyReceiver.() -> Unit),
        if (hasEvidence) InsightsNoArgSupplier(5, open) as () -> Unit else null,
    ) {
        // The single open flag governs every note at once, and hairlines separate notes but do not
        // follow the last one.
        list.forEachIndexed { i, note ->
            Text(note.text, color = appTheme().ink, style = appTheme().type.body)
            if (open.value) note.evidence.forEach { HintText("\u2022 $it", Modifier.padding(start = Spacing.sm)) }
            if (i < list.lastIndex) {
                Hairline()
            }
        }
    }
}

/**
 * Shows the time and indicator values of one candle as a single styled text block.
 */
@Suppress("UNCHECKED_CAST")
@Composable
internal fun Readout(data: ChartData, index: Int) {
    // An index outside the candle list, negative or too large, makes getOrNull return null, and
    // nothing is composed.
    val candle = data.candles.getOrNull(index) ?: return
    val rows = ChartMath.readout(data, index)
    // Descendants are merged for accessibility and given one content description, so the block is
    // read as a unit.
    Column(
        Modifier
            .fillMaxWidth()
            .semantics(true, InsightsTechnicalCardCallback(candle, data, rows, 2) as SemanticsPropertyReceiver.() -> Unit),
    ) {
        Text(
            buildAnnotatedString {
                withStyle(SpanStyle(color = appTheme().ink, fontWeight = FontWeight.Bold)) {
                    // The candle's time comes first, in bold, formatted for the chart's interval.
                    append(ChartMath.timeLabel(candle.t, data.interval))
                }
                for ((label, value) in rows) {
                    // Three spaces separate pairs, which gives line wrapping a place to break
                    // between them.
                    append("   ")
                    withStyle(SpanStyle(color = appTheme().inkMuted)) {
                        // A non-breaking space keeps each label on the same line as its value.
                        append(label + "\u00a0")
                    }
                    // Keep each value on one line
                    append(value.replace(" ", "\u00a0"))
                }
            },
            color = appTheme().ink,
            overflow = TextOverflow.Ellipsis,
            maxLines = 3,
            style = appTheme().type.caption.merge(Tab),
        )
    }
}

/**
 * Shows the asset's name, its symbol with last price and daily change, and a line with the nearest
 * levels.
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun SymbolHeader(
    asset: Asset?,
    selected: String,
    onPick: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    Column {
        // The header is pressable, and shows a chevron further down, only when onPick is given;
        // otherwise it is plain text.
        var header = modifier.fillMaxWidth().heightIn(min = Sizes.rowMin)
        if (onPick != null) {
            header = header.pressable(
                onClick = onPick,
                shape = Corners.control,
                role = Role.Button,
                label = "Choose another asset",
            )
        }
        // Merged semantics let the row be announced as one item.
        Row(
            header
                .padding(horizontal = Spacing.md)
                .semantics(true, InsightsHistoryCallback(4, asset, selected) as SemanticsPropertyReceiver.() -> Unit),
            horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                // With no asset, the selected symbol stands in for the name.
                Text(
                    asset?.name ?: selected,
                    color = appTheme().ink,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = appTheme().type.title,
                )
                // Missing parts are skipped: without a price or a change, the subtitle shortens to
                // just the symbol.
                Text(
                    buildAnnotatedString {
                        append(selected)
                        asset?.last?.let { last ->
                            append("  ")
                            append(Fmt.price(last))
                        }
                        val change = asset?.change1d
                        if (change != null) {
                            append("  ")
                            // Only the change is coloured, by the tone Tones.change picks for its
                            // value.
                            withStyle(SpanStyle(color = toneColor(Tones.change(change)))) {
                                append(Fmt.pct(change))
                            }
                        }
                    },
                    color = appTheme().inkMuted,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = appTheme().type.body.merge(Tab),
                )
            }
            if (onPick != null) {
                KitIcon(KitIcons.expandMore, null, tint = appTheme().inkMuted, size = Sizes.icon)
            }
        }
        // The line shows only when at least one level is known.
        val support = asset?.nearestSupport
        val resistance = asset?.nearestResistance
        if (support != null || resistance != null) {
            // The parts are joined with three spaces. When only a resistance is known, the line
            // starts with the lowercase "resistance".
            val supportText = support?.let { "Nearest support " + Fmt.price(it) }
            val resistanceText = resistance?.let { "resistance " + Fmt.price(it) }
            Text(
                listOfNotNull(supportText, resistanceText).joinToString("   "),
                Modifier.padding(horizontal = Spacing.md),
                color = appTheme().inkMuted,
                maxLines = 2,
                style = appTheme().type.caption.merge(Tab),
            )
        }
    }
}

/** A recommendation, shown as a scenario card with its bias. */
@Composable
internal fun RecoCard(reco: Reco) {
    ScenarioCard(reco.title, null, reco.evidence, reco.invalidation, reco.confidence, bias = reco.bias)
}

/**
 * Holds the chart's saveable state and lays out every section of the technical view as keyed lazy
 * items.
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun TechnicalPane(
    asset: Asset?,
    symbol: String,
    interval: String,
    onInterval: (String) -> Unit,
    chart: CachedResult<ChartData>,
    retry: () -> Unit,
    onPicker: (() -> Unit)?,
    modifier: Modifier = Modifier,
    showIntervals: Boolean = true,
    intervals: List<String> = INTERVALS,
) {
    val data = chart.data
    // The chart is given this flag once the screen is at least 600dp wide.
    val wide = screenSize().width >= 600.dp
    // The span shown, the candles after it and the cursor start over when the symbol or interval
    // changes; a span of 0 means none has been chosen yet.
    val vis = rememberSaveable(symbol, interval) { mutableIntStateOf(0) }
    // Back is the number of candles after the window's end, so the view stays pinned relative to
    // the newest candle.
    val back = rememberSaveable(symbol, interval) { mutableIntStateOf(0) }
    // -1 means no crosshair; storeIndex writes the same value when given null.
    val cross = rememberSaveable(symbol, interval) { mutableIntStateOf(-1) }
    // These switches are not keyed by symbol or interval, so they carry over between assets. EMA
    // 20 and 50 start on; EMA 200 and the bands start off.
    val ema20 = rememberSaveable { mutableStateOf(true) }
    val ema50 = rememberSaveable { mutableStateOf(true) }
    val ema200 = rememberSaveable { mutableStateOf(false) }
    val bands = rememberSaveable { mutableStateOf(false) }
    LazyColumn(
        modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = Spacing.lg, vertical = Spacing.sm),
        verticalArrangement = Arrangement.spacedBy(Spacing.sm),
    ) {
        item(key = "head") {
            SymbolHeader(asset, symbol, onPicker)
        }
        if (showIntervals) {
            item(key = "interval") { IntervalSelector(intervals, interval, onInterval)(this) }
        }
        item(key = "fresh") {
            FreshnessContent(chart, data)(this)
        }
        // With no data the gate shows; with data but no candles an empty message shows; only with
        // candles do the chart and the cards appear.
        if (data == null) {
            item(key = "gate") {
                ResourceGateContent(chart, retry)(this)
            }
        } else if (data.candles.isEmpty()) {
            item(key = "empty") {
                NoCandlesContent(symbol, interval)(this)
            }
        } else {
            // For example, with 500 candles, vis 100 and back 20, the window asked for is Win(380,
            // 480) before clamping. If the size grows to 505, the same back gives Win(385, 485),
            // so the view follows the newest data.
            val size = data.candles.size
            // A span of 0 or less means no window has been chosen yet, so initialWin applies.
            // Otherwise the end is rebuilt as size - back, which keeps the same distance from
            // the newest candle when the candle count changes.
            val win = ChartMath.clamp(
                size,
                if (vis.intValue <= 0) ChartMath.initialWin(size) else Win(size - back.intValue - vis.intValue, size - back.intValue),
            )
            // Cursor only counts while it lies inside the visible window
            val shownCursor: Int? = if (cross.intValue < win.end && win.first <= cross.intValue) cross.intValue else null
            item(key = "readout") {
                // With no cursor in view, the readout shows the last visible candle, at index end
                // - 1. For example, with 100 candles and back 10, that is index 89.
                ReadoutContent(data, shownCursor, win)(this)
            }
            // The chart gets the mutable holders, so any change it makes to vis, back or cross
            // recomputes win and the cursor on the next composition.
            item(key = "chart") {
                TechnicalChartContent(data, asset, symbol, win, vis, back, size, shownCursor, cross, wide, ema20, ema50, ema200, bands)(this)
            }
            item(key = "legend") {
                LayerToggles(ema20, ema50, ema200, bands)(this)
            }
            // Each section below, heading included, is added only when its list is non-empty.
            if (data.levels.isNotEmpty()) {
                item(key = "levels") {
                    LevelsContent(data)(this)
                }
            }
            if (data.recos.isNotEmpty()) {
                item(key = "rt") {
                    Column(content = ComposableSingletonsInsightsTechnicalKt.scenariosTitle)
                }
                // Reco cards are keyed by position, so state follows the index if the recos
                // reorder.
                data.recos.forEachIndexed { i, reco ->
                    item(key = "rc$i") {
                        RecoCard(reco)
                    }
                }
            }
            if (data.notes.isNotEmpty()) {
                item(key = "nt") {
                    Column(content = ComposableSingletonsInsightsTechnicalKt.agentSawTitle)
                }
                item(key = "notes") {
                    (InsightsTechnicalCallback(data.notes, 0, 3) as @Composable () -> Unit)()
                }
            }
            if (data.backtests.isNotEmpty()) {
                item(key = "bt") {
                    Column(content = ComposableSingletonsInsightsTechnicalKt.trackRecordTitle)
                }
                item(key = "bts") {
                    (InsightsTechnicalCallback(data.backtests, 0, 2) as @Composable () -> Unit)()
                }
            }
            if (data.studies.isNotEmpty()) {
                item(key = "st") {
                    Column(content = ComposableSingletonsInsightsTechnicalKt.studiesTitle)
                }
                data.studies.forEachIndexed { i, study ->
                    item(key = "s$i") {
                        StudyCard(study)
                    }
                }
            }
            if (data.trace.isNotEmpty()) {
                item(key = "trace") {
                    TechnicalTraceContent(data)(this)
                }
            }
        }
        // The footer is composed in every branch, including when data is null.
        item(key = "footer") {
            TechnicalFooterContent(data)(this)
        }
    }
}

/** The readout read out as one line: the candle's time, then each label and value. */
@Suppress("UNCHECKED_CAST")
fun describeReadout(candle: Candle, data: ChartData, rows: List<Pair<String, String>>, receiver: SemanticsPropertyReceiver): Any {
    // The result reads as "Candle <time>: label value, label value", with the pairs joined by
    // commas.
    receiver.contentDescription = "Candle " + ChartMath.timeLabel(candle.t, data.interval) + ": " +
        rows.joinToString(", ", transform = InsightsMappingRouter(15) as (Pair<String, String>) -> CharSequence)
    return Unit
}

/** One readout pair as "label value". */
fun formatIndicator(pair: Pair<String, String>): String = pair.first + " " + pair.second

/** Without an asset, the symbol stands in for the name, as in the header's title. */
fun describeSymbolHeader(asset: Asset?, selected: String, receiver: SemanticsPropertyReceiver): Any {
    // Sets a content description naming the asset, and returns Unit typed as Any.
    receiver.contentDescription = "Asset " + (asset?.name ?: selected)
    return Unit
}

/** "Support 1,234.50" or "Resistance 1,300.00". */
fun levelLabel(level: Level): String = (if (level.isSupport) "Support " else "Resistance ") + Fmt.price(level.price)

/** Shows or hides the notes' evidence. */
fun toggleNotes(open: MutableState<Boolean>): Any {
    // Since open is created with rememberSaveable in NotesCard, the flipped value survives
    // recreation.
    open.value = !open.value
    return Unit
}

/** The notes card reads as expandable only when [hasEvidence]. */
fun describeNotes(hasEvidence: Boolean, open: MutableState<Boolean>, receiver: SemanticsPropertyReceiver): Any {
    // No state description is set when there is no evidence, so the card is not announced as
    // expandable.
    if (hasEvidence) receiver.stateDescription = if (open.value) "Evidence shown" else "Evidence hidden"
    return Unit
}

/**
 * The four layer toggles all delegate to toggleLayer; each flips only the holder it is given.
 */
fun toggleEma20(shown: MutableState<Boolean>): Any = toggleLayer(shown)

fun toggleEma50(shown: MutableState<Boolean>): Any = toggleLayer(shown)

fun toggleEma200(shown: MutableState<Boolean>): Any = toggleLayer(shown)

fun toggleBands(shown: MutableState<Boolean>): Any = toggleLayer(shown)

/**
 * Inverts the flag. The pane reads it while composing, so the layer's on or off state updates on
 * the next composition.
 */
private fun toggleLayer(shown: MutableState<Boolean>): Any {
    shown.value = !shown.value
    return Unit
}

/** Keeps the crosshair's candle, -1 for none. */
fun storeIndex(cross: MutableIntState, index: Int?): Any {
    // A null index clears the crosshair.
    cross.intValue = index ?: -1
    return Unit
}

/** Remembers the span shown and how many candles lie after its end. */
fun selectWindow(total: Int, vis: MutableIntState, back: MutableIntState, win: Win): Any {
    // Back counts the candles after the window: total 500 and end 480 give 20.
    vis.intValue = win.visible
    // Keeping a distance from the end rather than an absolute index means candles added later do
    // not change which end the window is pinned to.
    back.intValue = total - win.end
    return Unit
}

/** The interval of the chip picked. */
fun selectInterval(onInterval: (String) -> Unit, intervals: List<String>, index: Int): Any {
    // The index must lie within intervals, or get throws an IndexOutOfBoundsException before
    // onInterval is called.
    onInterval(intervals[index])
    return Unit
}

/** The levels card as a piece of content. */
@Composable
fun levelsCardAt(list: List<Level>, changed: Int): Any {
    // Composes LevelsCard for the list and returns Unit typed as Any.
    LevelsCard(list)
    return Unit
}

/** The track record card as a piece of content. */
@Composable
fun backtestCardAt(list: List<Backtest>, changed: Int): Any {
    // Composes BacktestCard for the list and returns Unit typed as Any.
    BacktestCard(list)
    return Unit
}

/** The notes card as a piece of content. */
@Composable
fun notesCardAt(list: List<Note>, changed: Int): Any {
    // Composes NotesCard for the list and returns Unit typed as Any.
    NotesCard(list)
    return Unit
}
