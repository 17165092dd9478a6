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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import `fun`.harshit.studymarkets.insights.CachedResult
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
import app.ui.tabularFigures

/**
 * These are the default interval choices offered by TechnicalPane.
 */
val INTERVALS: List<String> = listOf("5m", "15m", "1h", "1d")

// Style with tabular figures so numbers line up
internal val Tab: TextStyle
    get() = tabularFigures()

@Composable
fun AssetListPane(
    list: List<AssetList.Row>,
    selected: String,
    onPick: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    var query by rememberSaveable { mutableStateOf("") }
    // Filtering runs again only when the list or the query changes.
    val shown = remember(list, query) { AssetList.filter(list, query) }
    Column(modifier.fillMaxSize()) {
        AppTextField(
            query,
            { query = it.take(24) },
            Modifier.fillMaxWidth().padding(horizontal = Spacing.md),
            "Search assets",
            true,
            false,
        )
        // An empty source list and an empty filter result get different messages. The list below
        // is still composed and stays empty.
        if (shown.isEmpty()) {
            HintText(
                if (list.isEmpty()) "No assets yet. Open the Brief first." else "Nothing matches.",
                Modifier.padding(Spacing.lg),
            )
        }
        LazyColumn(
            Modifier.weight(1f).fillMaxWidth(),
            contentPadding = PaddingValues(vertical = Spacing.sm),
            verticalArrangement = Arrangement.spacedBy(Spacing.xs),
        ) {
            // A header item starts each run of rows sharing a group
            var group: String? = null
            // Group headers come only where the groupId changes, so each group must form one
            // unbroken run in the list. A group split into two runs repeats its "grp_" key, and
            // LazyColumn rejects duplicate keys.
            for (row in shown) {
                if (row.groupId != group) {
                    group = row.groupId
                    item(key = "grp_" + row.groupId) {
                        Text(
                            row.groupId,
                            Modifier.padding(horizontal = Spacing.md),
                            color = appTheme().inkMuted,
                            style = appTheme().type.caption,
                        )
                    }
                }
                // Symbols serve as item keys, so they must be unique in the list. The "grp_"
                // prefix keeps header keys apart from these.
                item(key = row.asset.symbol) {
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
                        Text(
                            symbol,
                            color = if (symbol == selected) appTheme().ink else appTheme().inkMuted,
                            style = appTheme().type.body.merge(Tab),
                        )
                        Text(
                            row.asset.name ?: "",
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
    }
}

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
        // The pane fills its height and its list takes the rest by weight. This cap gives it a
        // bounded height of at most 480dp inside the sheet.
        AssetListPane(rows, selected, onPick, Modifier.heightIn(max = 480.dp))
    }
}

@Composable
internal fun BacktestCard(rows: List<Backtest>) {
    AppCard {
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
                    // Only one pill shows, and the checks run in this order: too little history,
                    // then weak evidence, then a missing sample size.
                    if (backtest.notMeaningful) {
                        TonePill("Not enough history", Tone.Warn)
                    } else if (Fmt.weak(backtest.n)) {
                        TonePill("Weak evidence", Tone.Warn)
                    } else if (backtest.n == null) {
                        TonePill("No sample size", Tone.Warn)
                    }
                }
                // A divider goes between rows, never after the last one.
                if (i < rows.lastIndex) {
                    Hairline()
                }
            }
        }
    }
}

@Composable
internal fun LevelsCard(list: List<Level>) {
    // Supports from the highest down, resistances from the lowest up
    val supports = list.filter { it.isSupport }.sortedByDescending { it.price }
    val resistances = list.filter { !it.isSupport }.sortedBy { it.price }
    AppCard {
        // Resistances are listed before supports.
        for (level in resistances) {
            Text(
                "Resistance " + Fmt.price(level.price),
                color = appTheme().ink,
                style = appTheme().type.body.merge(Tab),
            )
        }
        for (level in supports) {
            Text(
                "Support " + Fmt.price(level.price),
                color = appTheme().ink,
                style = appTheme().type.body.merge(Tab),
            )
        }
    }
}

@Composable
internal fun NotesCard(list: List<Note>) {
    AppCard {
        list.forEachIndexed { i, note ->
            Text(note.text, color = appTheme().ink, style = appTheme().type.body)
            if (i < list.lastIndex) {
                Hairline()
            }
        }
    }
}

@Composable
internal fun Readout(data: ChartData, index: Int) {
    // An index with no candle renders nothing.
    val candle = data.candles.getOrNull(index) ?: return
    val rows = ChartMath.readout(data, index)
    Column(
        Modifier
            .fillMaxWidth()
            .semantics(mergeDescendants = true) {
                // The whole readout is merged into one accessibility node, which reads the time
                // and then each label/value pair.
                contentDescription = "Candle " + ChartMath.timeLabel(candle.t, data.interval) + ": " +
                    rows.joinToString(", ") { it.first + " " + it.second }
            },
    ) {
        Text(
            buildAnnotatedString {
                withStyle(SpanStyle(color = appTheme().ink, fontWeight = FontWeight.Bold)) {
                    append(ChartMath.timeLabel(candle.t, data.interval))
                }
                for ((label, value) in rows) {
                    // Plain spaces between pairs are the only places a line may wrap.
                    append("   ")
                    withStyle(SpanStyle(color = appTheme().inkMuted)) {
                        // A non-breaking space keeps each label attached to its value.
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

@Composable
fun SymbolHeader(
    asset: Asset?,
    selected: String,
    onPick: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    Column {
        var header = modifier.fillMaxWidth().heightIn(min = Sizes.rowMin)
        if (onPick != null) {
            // The header is pressable only when onPick is given. The expand glyph follows the same
            // condition.
            header = header.pressable(
                onClick = onPick,
                shape = Corners.control,
                role = Role.Button,
                label = "Choose another asset",
            )
        }
        Row(
            header
                .padding(horizontal = Spacing.md)
                .semantics(mergeDescendants = true) {
                    // Without an asset, the symbol stands in for the name, as in the title below.
                    contentDescription = "Asset " + (asset?.name ?: selected)
                },
            horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(
                    asset?.name ?: selected,
                    color = appTheme().ink,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = appTheme().type.title,
                )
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
                            // The change is colored by its tone.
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
        val support = asset?.nearestSupport
        val resistance = asset?.nearestResistance
        // The line appears only if at least one level is known. Any missing side is dropped from
        // the joined text.
        if (support != null || resistance != null) {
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

@Composable
fun TechnicalPane(
    asset: Asset?,
    selected: String,
    interval: String,
    onInterval: (String) -> Unit,
    chart: CachedResult<ChartData>,
    onPick: (() -> Unit)?,
    onLoad: () -> Unit,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
    intervals: List<String> = INTERVALS,
) {
    val data = chart.data
    // Visible window and cursor start over when the symbol or interval changes
    var winStart by rememberSaveable(selected, interval) { mutableIntStateOf(0) }
    var winTail by rememberSaveable(selected, interval) { mutableIntStateOf(0) }
    // A cursor of -1 falls outside every window, so no candle is selected.
    var cursor by rememberSaveable(selected, interval) { mutableIntStateOf(-1) }
    // The layer toggles are not keyed by symbol or interval, so they persist across both.
    var showLevels by rememberSaveable { mutableStateOf(true) }
    var showTrend by rememberSaveable { mutableStateOf(true) }
    var showVolume by rememberSaveable { mutableStateOf(true) }
    var showMarkers by rememberSaveable { mutableStateOf(true) }
    LazyColumn(
        modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = Spacing.lg, vertical = Spacing.sm),
        verticalArrangement = Arrangement.spacedBy(Spacing.sm),
    ) {
        item(key = "head") {
            SymbolHeader(asset, selected, onPick)
        }
        item(key = "interval") {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
            ) {
                for (option in intervals) {
                    Text(
                        option,
                        Modifier.clickable { onInterval(option) }.padding(Spacing.xs),
                        color = if (option == interval) appTheme().ink else appTheme().inkMuted,
                        style = appTheme().type.body.merge(Tab),
                    )
                }
            }
        }
        item(key = "fresh") {
            // Freshness shows even before any data has arrived.
            FreshnessLine(chart, data)
        }
        // Without data, the load gate takes the place of the chart. The footer still receives
        // null.
        if (data == null) {
            item(key = "gate") {
                LoadGate(chart, onLoad)
            }
        } else if (data.candles.isEmpty()) {
            item(key = "empty") {
                HintText("No candles for $selected at $interval.", Modifier.padding(Spacing.lg))
            }
        } else {
            val size = data.candles.size
            // A winStart of 0 or less means no window has been chosen yet, so initialWin applies.
            // Otherwise the end is rebuilt as size - winTail, which keeps the same distance from
            // the newest candle when the candle count changes.
            val win = ChartMath.clamp(
                size,
                if (winStart <= 0) ChartMath.initialWin(size) else Win(winStart, size - winTail),
            )
            // Cursor only counts while it lies inside the visible window
            val shownCursor: Int? = if (cursor < win.end && win.first <= cursor) cursor else null
            item(key = "readout") {
                // With no cursor in view, the readout shows the last visible candle, at index end
                // - 1. For example, with 100 candles and winTail 10, that is index 89.
                Readout(data, shownCursor ?: (win.end - 1))
            }
            item(key = "chart") {
                CandleChart(
                    data,
                    asset,
                    selected,
                    win,
                    { next ->
                        winStart = next.first
                        // The end is stored as a distance from the last candle. For example, with
                        // 100 candles and an end of 90, winTail is 10.
                        winTail = size - next.end
                    },
                    shownCursor,
                    { cursor = it },
                    compact,
                    showLevels,
                    showTrend,
                    showVolume,
                    showMarkers,
                )
            }
            item(key = "legend") {
                ChartLegend(
                    showLevels, { showLevels = it },
                    showTrend, { showTrend = it },
                    showVolume, { showVolume = it },
                    showMarkers, { showMarkers = it },
                )
            }
            if (data.levels.isNotEmpty()) {
                item(key = "levels") {
                    LevelsCard(data.levels)
                }
            }
            if (data.recos.isNotEmpty()) {
                item(key = "rt") {
                    Text("Recommendations", style = appTheme().type.title)
                }
                data.recos.forEachIndexed { i, reco ->
                    item(key = "rc$i") {
                        RecoCard(reco)
                    }
                }
            }
            if (data.notes.isNotEmpty()) {
                item(key = "nt") {
                    Text("Notes", style = appTheme().type.title)
                }
                item(key = "notes") {
                    NotesCard(data.notes)
                }
            }
            if (data.backtests.isNotEmpty()) {
                item(key = "bt") {
                    Text("Backtests", style = appTheme().type.title)
                }
                item(key = "bts") {
                    BacktestCard(data.backtests)
                }
            }
            if (data.studies.isNotEmpty()) {
                item(key = "st") {
                    Text("Studies", style = appTheme().type.title)
                }
                data.studies.forEachIndexed { i, study ->
                    item(key = "s$i") {
                        StudyCard(study)
                    }
                }
            }
            if (data.trace.isNotEmpty()) {
                item(key = "trace") {
                    TraceCard(data)
                }
            }
        }
        item(key = "footer") {
            ChartFooter(data)
        }
    }
}
