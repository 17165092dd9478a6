/*
 * Builds the Charts tab: segment routing, a panel of three chart slots, each chart with its view
 * state and panes, and an indicator manager. Slot choice, slot symbols and each symbol's interval,
 * chart look and zoom are kept in the store under keys beginning "mk_", and read back when the
 * composables are first remembered. ChartPanel owns the per-chart state and loads candles, the
 * quote and the indicator lines on the IO dispatcher. It passes that state to ChartPanes, which
 * slices the candles to the visible window and draws them. RefreshBus.tick keys the loads, so
 * poking the bus reloads every chart. The top-level handlers at the end only mutate the state
 * holders and store entries these composables hand them.
 */
package `fun`.harshit.studymarkets.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import app.ui.AppButton
import app.ui.AppCard
import app.ui.AppTextField
import app.ui.ColorParser
import app.ui.ErrorState
import app.ui.HintText
import app.ui.ScreenRouteLambda
import app.ui.SectionTitle
import app.ui.SheetController
import app.ui.Spacing
import app.ui.ThemeVariant
import app.ui.appTheme
import app.ui.pctColor
import `fun`.harshit.studymarkets.MarketsStore
import `fun`.harshit.studymarkets.data.Indicators
import `fun`.harshit.studymarkets.data.Inst
import `fun`.harshit.studymarkets.data.MarketSymbol
import `fun`.harshit.studymarkets.data.Markets
import `fun`.harshit.studymarkets.data.MarketsToolsRouter
import `fun`.harshit.studymarkets.data.Quote
import `fun`.harshit.studymarkets.data.ServerIndicators
import `fun`.harshit.studymarkets.data.Spec
import `fun`.harshit.studymarkets.data.SrvInd
import `fun`.harshit.studymarkets.insights.Candle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt
import kotlin.math.sign

/** The segments of the Charts tab: icon, key and label. */
val MARKET_SUBS: List<Triple<ImageVector, String, String>> = listOf(
    Triple(Icons.Default.PlayArrow, "charts", "Charts"),
    Triple(Icons.Default.Home, "hub", "Markets"),
    Triple(Icons.Default.Star, "watchlist", "Watchlist"),
    Triple(Icons.Default.List, "crypto", "Crypto"),
    Triple(Icons.Default.ShoppingCart, "portfolio", "Portfolio"),
    Triple(Icons.Default.DateRange, "calendar", "Calendar"),
)

/** The chart slots of the markets panel, with the symbol each starts with. */
private val SLOT_SYMBOLS = listOf("NIFTY50", "BTCUSD", "RELIANCE")

/** The intervals a chart can show. */
val INTERVALS = listOf("5m", "15m", "1h", "1d", "1w")

/**
 * Intervals missing from this map are labelled with their own key by intervalLabel.
 */
private val INTERVAL_LABELS = mapOf("5m" to "5 min", "15m" to "15 min", "1h" to "Hourly", "1d" to "Daily", "1w" to "Weekly")

/** An indicator's label, "SMA(20)" or the title given. */
@Suppress("UNCHECKED_CAST")
private val instLabel = MarketsToolsRouter(13) as (Inst) -> String

/** The zoom bounds (candles in view), the zoom a chart starts with and the step of "Older". */
const val MIN_BARS = 20
const val MAX_BARS = 250
const val DEFAULT_BARS = 90
/**
 * panOlder adds this many candles to the shift without a limit. The window and ChartPanes clamp
 * the shift to the first candle when it is used.
 */
const val PAN_STEP = 20

/** The content of segment [sub]: the charts here, the boards for the rest. */
fun marketsItems(scope: LazyListScope, sub: String, onSub: (String) -> Unit) {
    // Only the "charts" segment is a single keyed item here; every other key goes to boardItems
    // along with the segment callback.
    if (sub == "charts") scope.item(key = "charts") { asContent(ScreenRouteLambda(0, 12))() } else boardItems(scope, sub, onSub)
}

/** The zoom [value] as candles in view, within the bounds. */
fun zoomBars(value: Float): Int = value.roundToInt().coerceIn(MIN_BARS, MAX_BARS)

/** The candles in view out of [size]: [bars] of them (within the bounds) ending [shift] before the latest (at most back to the first). */
fun window(size: Int, bars: Int, shift: Int): IntRange {
    // Clamping to MIN_BARS can ask for more candles than exist, so the count is then cut to the
    // size. With 10 candles and 5 bars, 5 becomes 20, then 10.
    val n = zoomBars(bars.toFloat()).coerceAtMost(size)
    // The shift can go back no further than the first candle. With 300 candles, 90 bars and a
    // shift of 50, the window is 160 until 210. With 40 candles, any shift becomes 0 and the
    // window is 0 until 40.
    val back = shift.coerceIn(0, size - n)
    return (size - back - n) until (size - back)
}

/** The indicator editor's fields: the parameter texts, the colour and the title. */
data class IndEdit(val texts: List<String>, val color: String, val title: String) {
    companion object {
        /**
         * The texts are index-aligned with the instance's params and names, each formatted by
         * Indicators.formatParam.
         */
        fun of(inst: Inst) = IndEdit(inst.params.map(Indicators::formatParam), inst.color, inst.title)
    }
}

/** [edit] made into [inst]'s new parameters, colour and title; fails with the editor's message. */
fun applyEdit(inst: Inst, edit: IndEdit): Result<Inst> = Indicators.parseParams(edit.texts, inst.names, inst.defaults).mapCatching { params ->
    require(ColorParser.parseColor(edit.color) != null) { "colour: #RRGGBB" }
    // The colour and the title are stored trimmed, while the colour check above parses the text as
    // typed.
    inst.copy(params = params, color = edit.color.trim(), title = edit.title.trim())
}

/** [hex] as a colour; [fallback] when it is not one. */
private fun colorOf(hex: String, fallback: Color): Color = ColorParser.parseColor(hex)?.let { Color(it) } ?: fallback

/** The Charts segment: the markets panel. */
@Composable
fun recomposeMarkets(changed: Int): Any {
    MarketsPanel(MarketsStore)
    return Unit
}

/** The markets panel: the chart slots, each a symbol, with the chart of the slot picked. */
@Composable
fun MarketsPanel(store: MarketsStore) {
    // A saved slot that is missing, non-numeric or outside the three slots falls back to slot 0.
    val slot = remember { mutableIntStateOf(store.kvGet("mk_slot")?.toIntOrNull()?.takeIf { it in SLOT_SYMBOLS.indices } ?: 0) }
    // Each slot starts from its saved symbol, or its default when none is saved. A state list
    // makes the assignment in the symbol callback recompose the chips.
    val symbols = remember { SLOT_SYMBOLS.indices.map { store.kvGet("mk_sym_$it") ?: SLOT_SYMBOLS[it] }.toMutableStateList() }
    @Suppress("UNCHECKED_CAST")
    val pick = MultiFunction(1, store, slot) as (Int) -> Unit
    @Suppress("UNCHECKED_CAST")
    val refresh = MarketsSupplierFn(store, 8) as () -> Unit
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.sm)) {
        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.xs), verticalAlignment = Alignment.CenterVertically) {
            symbols.forEachIndexed { i, s -> Chip(s, slot.intValue == i, { pick(i) }) }
            // The weighted empty box pushes Refresh to the row's right end.
            Box(Modifier.weight(1f))
            AppButton("Refresh", refresh, variant = ThemeVariant.Ghost)
        }
        val i = slot.intValue
        val chart = asJava {
            // The chart body is handed to TripleRouter together with the slot index and its
            // symbol.
            asContent(TripleRouter(arrayOf<Any?>(i, symbols[i]), asJava {
                // A symbol picked in the chart replaces this slot's entry and is saved under that
                // slot's own key.
                ChartPanel(store, symbols[i]) { s -> symbols[i] = s; store.kvPut("mk_sym_$i", s) }
            }, 0, 2))()
        }
        asContent(PlotDispatchFn(i, symbols.size, chart))()
    }
}

/** The content of chart slot [index] of [count], under its caption. */
@Composable
fun contentSlotRestart(index: Int, content: @Composable () -> Unit, count: Int): Any {
    // The index is zero-based, so slot 0 is announced as "Chart 1 of 3".
    AppCard(Modifier.semantics { contentDescription = "Chart ${index + 1} of $count" }) { content() }
    return Unit
}

/** A row of three figures (last, change, volume); [tone] is the sign of the change. */
@Composable
fun statsRow(last: String, change: String, volume: String, tone: Int): Any {
    val look = appTheme()
    Row(horizontalArrangement = Arrangement.spacedBy(Spacing.md), verticalAlignment = Alignment.Bottom) {
        Text(last, color = look.ink, style = look.type.title)
        // The tone is the change's sign as -1, 0 or 1, passed to pctColor as a Double.
        Text(change, color = pctColor(tone.toDouble()), style = look.type.label)
        Text(volume, color = look.inkMuted, style = look.type.small)
    }
    return Unit
}

/** One chart: symbol, quote, interval, look, toggles, the panes, zoom and pan, drawing and indicators. */
@OptIn(ExperimentalLayoutApi::class)
@Suppress("UNCHECKED_CAST")
@Composable
private fun ChartPanel(store: MarketsStore, symbol: String, onSymbol: (String) -> Unit) {
    val look = appTheme()
    val view = LocalView.current
    val scope = rememberCoroutineScope()
    val label = UiRouteFn(7) as (String) -> String
    // The saved interval for this symbol is used only if it is one of INTERVALS; otherwise the
    // chart opens daily.
    val interval = remember { mutableStateOf(store.kvGet("mk_iv_$symbol")?.takeIf { it in INTERVALS } ?: "1d") }
    // The saved look key is mapped to a ChartPick by the function cast from UiRouteFn(15), and
    // kept as its ordinal.
    val style = remember { mutableIntStateOf((UiRouteFn(15) as (String?) -> ChartPick)(store.kvGet("mk_chart_$symbol")).ordinal) }
    // A missing or empty saved zoom fails toFloatOrNull and falls back to DEFAULT_BARS. That is
    // how resetView's empty entry takes effect on the next open.
    val bars = remember { mutableIntStateOf(zoomBars(store.kvGet("mk_zoom_$symbol")?.toFloatOrNull() ?: DEFAULT_BARS.toFloat())) }
    // A shift of 0 means the view ends at the latest candle; larger values look further back.
    val shift = remember { mutableIntStateOf(0) }
    val cross = remember { mutableStateOf<Int?>(null) }
    val volume = remember { mutableStateOf(true) }
    val grid = remember { mutableStateOf(true) }
    val indicators = remember { mutableStateOf(true) }
    val drawing = remember { mutableStateOf(false) }
    val crosshair = remember { mutableStateOf(true) }
    val logScale = remember { mutableStateOf(false) }
    val fullscreen = remember { mutableStateOf(false) }
    // Drawn price lines are only remembered, so they are lost when the chart leaves composition.
    val levels = remember { mutableStateListOf<Double>() }
    val levelText = remember { mutableStateOf("") }
    val menu = remember { mutableStateOf<String?>(null) }
    val query = remember { mutableStateOf("") }
    val filter = remember { mutableStateOf("") }
    val picker = remember { SheetController() }
    val manager = remember { SheetController() }
    // The chart edits a copy of the stored indicators. Changes reach the store only through the
    // manager's onApply.
    val insts = remember { store.indicators.toMutableStateList() }
    val busy = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }
    var symbols by remember { mutableStateOf(emptyList<MarketSymbol>()) }
    var load by remember { mutableStateOf<Result<List<Candle>>?>(null) }
    var quote by remember { mutableStateOf<Quote?>(null) }
    var lines by remember { mutableStateOf(emptyMap<Inst, Map<String, List<Double?>>>()) }
    val tick = RefreshBus.tick
    // The symbol list is fetched when the picker opens and the list is empty. A failed fetch
    // leaves it empty, so the next opening tries again.
    LaunchedEffect(picker.isOpen) {
        if (picker.isOpen && symbols.isEmpty()) symbols = withContext(Dispatchers.IO) { runCatching { Markets.symbols() }.getOrDefault(emptyList()) }
    }
    // Candles reload when the interval changes or the refresh tick moves. The Result is kept, so a
    // failure's message can be shown.
    LaunchedEffect(interval.value, tick) { load = withContext(Dispatchers.IO) { runCatching { Markets.load(symbol, interval.value) } } }
    // A failed quote becomes null, which hides the stats row.
    LaunchedEffect(tick) { quote = withContext(Dispatchers.IO) { runCatching { Markets.quote(symbol) }.getOrNull() } }
    val candles = load?.getOrNull().orEmpty()
    // A plain copy of the state list serves as the effect key, so adding, removing or editing an
    // indicator reruns the line computation.
    val applied = insts.toList()
    LaunchedEffect(candles, applied) {
        // Each indicator is computed on its own. One that throws gets an empty map and drops out
        // without blocking the others.
        lines = withContext(Dispatchers.IO) { applied.associateWith { runCatching { Indicators.lines(it, symbol, interval.value, candles) }.getOrDefault(emptyMap()) } }
    }

    Column(verticalArrangement = Arrangement.spacedBy(Spacing.sm)) {
        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.sm), verticalAlignment = Alignment.CenterVertically) {
            Text(symbol, Modifier.weight(1f), color = look.ink, style = look.type.headline)
            AppButton("Change symbol", picker::open, variant = ThemeVariant.Tonal)
        }
        if (picker.isOpen) SymbolPickerSheet(picker, symbols, query, filter.value, ActionFunction(20, filter) as (String) -> Unit, onSymbol)
        quote?.let { q ->
            val change = String.format(Locale.US, "%+.2f (%+.2f%%)", q.change, q.changePct)
            // The price, the change text, the volume text and the change's sign go to QuadRouter
            // in that order, with a final 1.
            asContent(QuadRouter(Indicators.formatValue(q.price), change, "Vol ${Indicators.formatValue(q.volume)}", q.change.sign.toInt(), 1))()
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(Spacing.xs), verticalArrangement = Arrangement.spacedBy(Spacing.xs)) {
            // The interval chip shows as selected while the interval menu is open.
            Chip("Interval: ${label(interval.value)}", menu.value == "interval", LabelledActionRouter(menu, 5, "interval") as () -> Unit)
            ChartPick.entries.forEach { p -> Chip(p.title, style.intValue == p.ordinal, MarketsChartThunk(p.ordinal, store, symbol, style, shift) as () -> Unit) }
        }
        if (menu.value == "interval") {
            val close = OwnerActionRouter(12, menu) as () -> Unit
            FlowRow(horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
                INTERVALS.forEach { iv ->
                    val pick = DispatchLambda(symbol, store, iv, interval, 4) as () -> Unit
                    Chip(label(iv), iv == interval.value, { pick(); close() })
                }
                Chip("Close", false, close)
            }
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(Spacing.xs), verticalArrangement = Arrangement.spacedBy(Spacing.xs)) {
            listOf(
                Triple("Volume", volume, 5), Triple("Grid", grid, 6), Triple("Indicators", indicators, 7), Triple("Draw", drawing, 8),
                Triple("Crosshair", crosshair, 9), Triple("Log scale", logScale, 10), Triple("Fullscreen", fullscreen, 11),
            ).forEach { (name, state, kind) ->
                val semantics = ChartFunction(state.value, name) as SemanticsPropertyReceiver.() -> Unit
                // Each toggle chip shows its current state. The kind number given to
                // OwnerActionRouter differs for each toggle.
                Chip(name, state.value, BooleanCallable(1, view, OwnerActionRouter(kind, state), state.value) as () -> Unit, Modifier.semantics(properties = semantics))
            }
        }
        when {
            // A null load means the first load has not finished, so a placeholder shows instead of
            // an error.
            load == null -> asContent(ScreenRouteLambda(0, 11))()
            // A finished load with no candles shows the load's error, or "No candles". Retry pokes
            // the bus, which moves the tick and reruns both loads.
            candles.isEmpty() -> ErrorState(load?.exceptionOrNull()?.message ?: "No candles", onRetry = RefreshBus::poke, title = "No chart for $symbol")
            else -> ChartPanes(store, symbol, interval.value, candles, insts, lines, bars, shift, cross, style.intValue, grid.value, indicators.value, drawing.value, crosshair.value,
                logScale.value, fullscreen.value, volume.value, levels)
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
            AppButton("Older", MarketsPanelSupplier(0, shift) as () -> Unit, variant = ThemeVariant.Ghost)
            AppButton("Latest", DispatchThunk(3, cross, shift) as () -> Unit, variant = ThemeVariant.Ghost)
            AppButton("Reset view", DispatchLambda(store, symbol, bars, shift as Any, 5) as () -> Unit, variant = ThemeVariant.Ghost)
            // The button is disabled while busy is set, so a second save cannot start over one in
            // progress.
            AppButton("Save image", DispatchLambda(scope, busy, view, message) as () -> Unit, variant = ThemeVariant.Ghost, enabled = !busy.value)
            AppButton("Indicators…", manager::open, variant = ThemeVariant.Ghost)
        }
        HintText((UiRouteFn(5) as (Float) -> String)(bars.intValue.toFloat()))
        // The zoom slider runs from MIN_BARS to MAX_BARS, and each move goes through the cast
        // MultiRouter built with the store, the symbol and the bars state.
        Slider(bars.intValue.toFloat(), MultiRouter(store, symbol, bars, 2) as (Float) -> Unit, Modifier.semantics { contentDescription = "Zoom" },
            valueRange = MIN_BARS.toFloat()..MAX_BARS.toFloat())
        // back is how many candles lie before the view. For example, 300 candles at 90 in view
        // gives 210.
        val back = (candles.size - minOf(bars.intValue, candles.size)).coerceAtLeast(0)
        // The shift is shown clamped, because "Older" can push the stored shift past the first
        // candle.
        HintText("Back ${shift.intValue.coerceAtMost(back)} of $back")
        // When there is nothing to pan, the slider is disabled and its range is kept at 0..1
        // rather than 0..0.
        Slider(shift.intValue.coerceAtMost(back).toFloat(), ActionFunction(19, shift) as (Float) -> Unit, Modifier.semantics { contentDescription = "Pan" },
            enabled = back > 0, valueRange = 0f..back.coerceAtLeast(1).toFloat())
        if (drawing.value) {
            Row(horizontalArrangement = Arrangement.spacedBy(Spacing.xs), verticalAlignment = Alignment.CenterVertically) {
                AppTextField(levelText.value, StringSwitchUnary(25, levelText) as (String) -> Unit, Modifier.weight(1f).semantics { contentDescription = "Line at price" }, "Line at price")
                // Text that does not parse, such as a lone ".", adds nothing and stays in the
                // field. A valid price is added and the field cleared.
                AppButton("Add line", { levelText.value.toDoubleOrNull()?.let { levels += it; levelText.value = "" } }, variant = ThemeVariant.Tonal)
                AppButton("Clear lines", levels::clear, variant = ThemeVariant.Ghost)
            }
        }
        message.value?.let { HintText(it) }
        // The manager writes its list back to the store's indicators through this callback.
        if (manager.isOpen) IndicatorManager(insts, { store.indicators = it }, manager)
    }
}

/** The price pane (with the overlays), the volume pane, a pane per other indicator and the readout. */
@OptIn(ExperimentalLayoutApi::class)
@Suppress("UNCHECKED_CAST")
@Composable
private fun ChartPanes(
    store: MarketsStore, symbol: String, interval: String, candles: List<Candle>, insts: List<Inst>, lines: Map<Inst, Map<String, List<Double?>>>,
    bars: MutableIntState, shift: MutableIntState, cross: MutableState<Int?>, style: Int, grid: Boolean, indicators: Boolean, drawing: Boolean,
    crosshair: Boolean, log: Boolean, fullscreen: Boolean, volume: Boolean, levels: SnapshotStateList<Double>,
) {
    val look = appTheme()
    // The window follows the current zoom and shift, so the view recomputes as both change.
    val range = window(candles.size, bars.intValue, shift.intValue)
    val shown = candles.slice(range)
    val shownInsts = if (indicators) insts else emptyList()
    // Lines of an older load (another length) wait for their own.
    fun linesOf(inst: Inst) = lines[inst].orEmpty().values.filter { it.size == candles.size }.map { it.slice(range) }
    val overlays = shownInsts.filter { it.overlay }
    // The price scale spans the visible highs and lows plus the visible overlay values, skipping
    // null warm-up entries, and takes the log flag.
    val price = Scale.over(shown.flatMap { listOf(it.h, it.l) } + overlays.flatMap { linesOf(it).flatten().filterNotNull() }, log)
    // The crosshair is an absolute candle index. It counts only while the crosshair is on and the
    // candle is in view.
    val at = cross.value?.takeIf { crosshair && it in range }
    // The frame gets the crosshair relative to the window: index 180 in a window starting at 160
    // becomes 20.
    val frame = Frame(shown, price, ChartPick.entries[style], grid, levels.toList(), at?.minus(range.first))
    // Lines after the first of the same indicator are 25% fainter each, so its second line has
    // alpha 0.75.
    val overlayLines = overlays.flatMap { inst -> linesOf(inst).mapIndexed { k, l -> Line(l, price, colorOf(inst.color, look.accent).copy(alpha = 1f - 0.25f * k)) } }
    var width by remember { mutableFloatStateOf(1f) }
    var height by remember { mutableFloatStateOf(1f) }
    // moved collects drag pixels that have not yet reached a whole candle.
    var moved by remember { mutableFloatStateOf(0f) }
    val zoom = MultiRouter(store, symbol, bars, 2) as (Float) -> Unit
    val setCross = StringSwitchUnary(26, cross) as (Int?) -> Unit
    val pane = asJava {
        // A pinch divides the candles in view by the factor, so 90 at 1.5 becomes 60. Each candle
        // spans width / shown.size pixels, and a drag shifts by whole candles: at 10 pixels a
        // candle, a 25-pixel drag moves 2 and the leftover 5 is dropped. While drawing, a tap adds
        // the price at its height; otherwise, it places the crosshair on the candle under it.
        Canvas(
            Modifier.fillMaxWidth().height(if (fullscreen) 420.dp else 240.dp)
                .onSizeChanged { width = it.width.toFloat(); height = it.height.toFloat() }
                .dsPinchPan(
                    onZoom = { f -> zoom(bars.intValue / f) },
                    onPan = { dx ->
                        moved += dx
                        val step = (moved / (width / shown.size)).toInt()
                        if (step != 0) { shift.intValue = (shift.intValue + step).coerceIn(0, candles.size - shown.size); moved = 0f }
                    },
                    onTap = { o ->
                        if (drawing) levels += price.value(o.y, height)
                        else if (crosshair) setCross(range.first + (o.x / width * shown.size).toInt().coerceIn(0, shown.size - 1))
                    },
                )
                .semantics { contentDescription = "Price chart of $symbol, ${shown.size} candles" + if (overlays.isEmpty()) "" else ", ${overlays.size} overlay" + if (overlays.size > 1) "s" else "" },
        ) {
            (ListRouter(1, frame) as (DrawScope) -> Unit)(this)
            // The overlays are drawn after the frame, so they lie on top of the candles.
            overlayLines.indices.forEach { (ChartsCallback(overlayLines, it, 1) as (DrawScope) -> Unit)(this) }
        }
    }
    // The pane's surface is picked from the theme: the raised surface in fullscreen, the plain
    // surface otherwise.
    val tone: (app.ui.ThemeSpec) -> Color = { if (fullscreen) it.raisedSurface else it.surface }
    asContent(TripleRouter(tone, pane, 0, 1))()
    // The volume bars take the window's volumes and their average, a half-transparent muted colour
    // as ARGB, a height of 48 and the frame's crosshair, or -1 when there is none.
    if (volume) barChart(shown.map { it.v }, shown.map { it.v }.average(), look.inkMuted.copy(alpha = 0.5f).toArgb().toLong(), 48, frame.cross ?: -1)
    shownInsts.filter { !it.overlay }.forEach { inst ->
        val own = linesOf(inst)
        // RSI, matched by its spec name or by "rsi", is drawn on a fixed 0 to 100 scale. Other
        // panes scale to their own values.
        val scale = if (inst.id == Spec.RSI.name || inst.id == "rsi") Scale(0.0, 100.0) else Scale.over(own.flatten().filterNotNull())
        val paneLines = own.mapIndexed { k, l -> Line(l, scale, colorOf(inst.color, look.accent).copy(alpha = 1f - 0.25f * k)) }
        HintText(instLabel(inst))
        Canvas(Modifier.fillMaxWidth().height(64.dp).semantics { contentDescription = "${instLabel(inst)} pane" }) {
            paneLines.indices.forEach { (ChartsCallback(paneLines, it, 1) as (DrawScope) -> Unit)(this) }
        }
    }
    // The readout shows the crosshair candle, or else the last candle in view.
    val i = at ?: range.last
    val c = candles[i]
    // Daily and weekly candles show only the date; shorter intervals add the time.
    val format = if (interval == "1d" || interval == "1w") "d MMM yyyy" else "d MMM HH:mm"
    FlowRow(horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
        HintText(SimpleDateFormat(format, Locale.US).format(Date(c.t)))
        HintText("O ${Indicators.formatValue(c.o)} H ${Indicators.formatValue(c.h)} L ${Indicators.formatValue(c.l)} C ${Indicators.formatValue(c.c)}")
        shownInsts.forEach { inst ->
            val value = lines[inst].orEmpty().entries.joinToString(" / ") { (_, v) ->
                val x = v.getOrNull(i)
                if (inst.server) ServerIndicators.formatValue(x) else Indicators.formatValue(x)
            }
            Text("${instLabel(inst)} $value", color = colorOf(inst.color, look.ink), style = look.type.small)
        }
    }
}

/**
 * The indicator manager over the chart's live list [list]: each indicator with edit, up and remove;
 * the editor of the one picked; adding from the server's catalogue or the built-in ones; clear,
 * reset and done. [onApply] keeps the list.
 */
@OptIn(ExperimentalLayoutApi::class)
@Suppress("UNCHECKED_CAST")
@Composable
private fun IndicatorManager(list: SnapshotStateList<Inst>, onApply: (List<Inst>) -> Unit, sheet: SheetController) {
    val look = appTheme()
    // -1 means no row is selected.
    val selected = remember { mutableIntStateOf(-1) }
    val editing = remember { mutableStateOf<Inst?>(null) }
    val edit = remember { mutableStateOf<IndEdit?>(null) }
    val adding = remember { mutableStateOf(false) }
    val query = remember { mutableStateOf("") }
    var catalogue by remember { mutableStateOf<Result<List<SrvInd>>?>(null) }
    LaunchedEffect(adding.value) {
        // The catalogue is fetched when the add list opens, unless a fetch has already succeeded.
        // A failure is retried the next time the list opens.
        if (adding.value && catalogue?.isSuccess != true) catalogue = withContext(Dispatchers.IO) { runCatching { ServerIndicators.catalogue() } }
    }
    AppCard {
        SectionTitle("Indicators")
        if (list.isEmpty()) HintText("No indicators")
        list.forEachIndexed { i, inst ->
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
                Box(Modifier.size(10.dp).background(colorOf(inst.color, look.accent)))
                Text(instLabel(inst), Modifier.weight(1f), color = if (selected.intValue == i) look.primary else look.ink, style = look.type.body)
                // Edit selects the row and fills the editor from that indicator's current values.
                Text("Edit", Modifier.clickable { selected.intValue = i; editing.value = inst; edit.value = IndEdit.of(inst) }, color = look.accent)
                // There is no Up on the first row, since it cannot move higher.
                if (i > 0) Text("Up", Modifier.clickable(onClick = MarketsIndicatorThunk(i, list, selected, editing, edit, 0) as () -> Unit), color = look.accent)
                Text("Remove", Modifier.clickable(onClick = MarketsIndicatorThunk(i, list, selected, editing, edit, 1) as () -> Unit), color = look.down)
            }
        }
        val inst = editing.value
        val e = edit.value
        // The editor shows only while both the instance and its edit texts are set.
        if (inst != null && e != null) {
            HintText("Edit ${inst.name}")
            inst.names.forEachIndexed { j, name ->
                AppTextField(e.texts[j], ChartsCallback(edit, j, 0) as (String) -> Unit, Modifier.fillMaxWidth().semantics { contentDescription = name }, name)
            }
            AppTextField(e.color, StringSwitchUnary(27, edit) as (String) -> Unit, Modifier.fillMaxWidth().semantics { contentDescription = "Colour" }, "Colour")
            // The palette swatches reuse the colour field's handler, so a tap writes that hex into
            // the field.
            val pickColor = StringSwitchUnary(27, edit) as (String) -> Unit
            Row(horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
                Indicators.PALETTE.forEach { hex ->
                    Box(Modifier.size(24.dp).background(colorOf(hex, look.accent)).semantics(properties = StringUnary(hex, 1) as SemanticsPropertyReceiver.() -> Unit).clickable { pickColor(hex) })
                }
            }
            AppTextField(e.title, StringSwitchUnary(28, edit) as (String) -> Unit, Modifier.fillMaxWidth().semantics { contentDescription = "Title" }, "Title")
            // The edit is validated again on every recomposition, so an error shows as soon as a
            // field goes bad.
            val result = applyEdit(inst, e)
            result.exceptionOrNull()?.let { Text(it.message.orEmpty(), color = look.down, style = look.type.small) }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
                // Apply is enabled only for a valid edit, and writes it over the selected row.
                AppButton("Apply", result.getOrNull()?.let { MarketsChartThunk(list, onApply, sheet, it, selected.intValue, 1) as () -> Unit } ?: {}, enabled = result.isSuccess)
                AppButton("Defaults", StateLambda(editing, edit, 2) as () -> Unit, variant = ThemeVariant.Tonal)
                AppButton("Cancel", StateLambda(editing, edit, 3) as () -> Unit, variant = ThemeVariant.Ghost)
            }
        }
        if (adding.value) {
            val close = OwnerActionRouter(14, adding) as () -> Unit
            AppTextField(query.value, ActionFunction(18, query) as (String) -> Unit, Modifier.fillMaxWidth().semantics { contentDescription = "Search indicators" }, "Search indicators")
            val q = query.value.trim()
            HintText("From the server")
            catalogue?.exceptionOrNull()?.let { HintText("Server indicators unavailable: ${it.message}") }
            // Matching ignores case and checks both name and id. An empty search shows the whole
            // catalogue.
            catalogue?.getOrNull().orEmpty().filter { it.name.contains(q, true) || it.id.contains(q, true) }.forEach { ind ->
                val add = MarketBoardThunk(list, ind, onApply, selected, editing, edit, 0) as () -> Unit
                // Picking an indicator adds it, which opens its editor, and then closes the add
                // list.
                Text("+ ${ind.name}", Modifier.fillMaxWidth().clickable { add(); close() }, color = look.accent, style = look.type.body)
            }
            HintText("Built in")
            Spec.entries.filter { it.title.contains(q, true) }.forEach { spec ->
                val add = MarketBoardThunk(list, spec, onApply, selected, editing, edit, 1) as () -> Unit
                Text("+ ${spec.title}", Modifier.fillMaxWidth().clickable { add(); close() }, color = look.accent, style = look.type.body)
            }
            Chip("Close list", false, close)
        } else {
            AppButton("Add indicator", OwnerActionRouter(13, adding) as () -> Unit, variant = ThemeVariant.Tonal)
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
            AppButton("Clear", IndicatorThunk(onApply, list, 0) as () -> Unit, variant = ThemeVariant.Ghost)
            AppButton("Reset", IndicatorThunk(onApply, list, 1) as () -> Unit, variant = ThemeVariant.Ghost)
            AppButton("Done", SwitchCallable(list, onApply, sheet, 5) as () -> Unit)
        }
    }
}

/** The markets panel's refresh: forgets the indicator catalogue and reloads every chart. */
fun onMarketsStoreRefresh(store: MarketsStore): Any {
    // The catalogue is dropped before the poke, so a later add list fetches it again.
    ServerIndicators.forget()
    RefreshBus.poke()
    return Unit
}

/** Picks chart slot [index] and remembers it. */
fun onSlot(store: MarketsStore, slot: MutableIntState, index: Int): Any {
    slot.intValue = index
    // The slot is saved as text and read back, and range-checked, when the panel is next
    // remembered.
    store.kvPut("mk_slot", "$index")
    return Unit
}

/** The add list's search text. */
fun onIndicatorQueryChange(state: MutableState<String>, text: String): Any {
    state.value = text
    return Unit
}

/** The pan slider: how many bars back from the latest the chart ends. */
fun onPanSliderChange(value: Float, state: MutableState<Int>): Any {
    // The slider value is rounded to a whole candle, so 12.6 becomes 13.
    state.value = value.roundToInt()
    return Unit
}

/** A group chip of the symbol picker: picks [group], or shows all again when it was picked. */
fun onSymbolFilterChange(state: MutableState<String>, group: String): Any {
    // Tapping the active group again clears the filter and shows every group.
    state.value = if (state.value == group) "" else group
    return Unit
}

/**
 * Each of the seven toggles flips its own boolean state through the shared private toggle.
 */
fun toggleVolume(state: MutableState<Boolean>): Any = toggle(state)

fun toggleGrid(state: MutableState<Boolean>): Any = toggle(state)

fun toggleIndicators(state: MutableState<Boolean>): Any = toggle(state)

fun toggleDrawing(state: MutableState<Boolean>): Any = toggle(state)

fun toggleCrosshair(state: MutableState<Boolean>): Any = toggle(state)

fun toggleLogScale(state: MutableState<Boolean>): Any = toggle(state)

fun toggleFullscreen(state: MutableState<Boolean>): Any = toggle(state)

private fun toggle(state: MutableState<Boolean>): Any {
    state.value = !state.value
    return Unit
}

/** "Latest": drops the crosshair and pans back to the latest candle. */
fun panToLatest(crosshair: MutableState<Int?>, shift: MutableIntState): Any {
    // The crosshair is dropped along with the pan, so the readout returns to the latest candle.
    crosshair.value = null
    shift.intValue = 0
    return Unit
}

/** The zoom slider's label. */
fun zoomLabel(value: Float): Any = "${zoomBars(value)} candles in view"

/** A typed symbol as the picker searches it. */
fun symbolQuery(text: String): Any = text.trim().uppercase()

/** An interval's label: "Daily" for 1d. */
fun intervalLabel(interval: String): Any = INTERVAL_LABELS[interval] ?: interval

/** "Reset view": the default zoom, the latest candles, and no zoom kept for [symbol]. */
fun resetView(store: MarketsStore, symbol: String, bars: MutableIntState, shift: MutableIntState): Any {
    bars.intValue = DEFAULT_BARS
    shift.intValue = 0
    // An empty entry rather than a number: it fails to parse next time, so the default zoom is
    // used.
    store.kvPut("mk_zoom_$symbol", "")
    return Unit
}

/** Zooms to [value] candles in view (within the bounds) and keeps it for [symbol]. */
fun setZoom(store: MarketsStore, symbol: String, bars: MutableIntState, value: Float): Any {
    // The clamped value is both applied and saved, so 300.4 is kept as 250.
    bars.intValue = zoomBars(value)
    store.kvPut("mk_zoom_$symbol", "${bars.intValue}")
    return Unit
}

/** Moves the crosshair to candle [index]; null drops it. */
fun onCrosshairIndexChange(crosshair: MutableState<Int?>, index: Int?): Any {
    crosshair.value = index
    return Unit
}

/** Picks look [index] (a [ChartPick]) for [symbol] and keeps it, from the latest candles. */
fun onSelectChart(index: Int, store: MarketsStore, symbol: String, style: MutableIntState, shift: MutableIntState): Any {
    style.intValue = index
    // Changing the look also returns the view to the latest candles.
    shift.intValue = 0
    // The look is saved by its key, not its ordinal, and read back through UiRouteFn(15).
    store.kvPut("mk_chart_$symbol", ChartPick.entries[index].key)
    return Unit
}

/** "Older": pans one step back (the view stops at the first candle). */
fun panOlder(shift: MutableIntState): Any {
    // The shift is not clamped here; the window and the shift display clamp it at the first
    // candle.
    shift.intValue += PAN_STEP
    return Unit
}

/** Picks [interval] for [symbol] and keeps it. */
fun pickChartInterval(store: MarketsStore, symbol: String, state: MutableState<String>, interval: String): Any {
    state.value = interval
    // The interval is saved per symbol, so each symbol reopens at its own interval.
    store.kvPut("mk_iv_$symbol", interval)
    return Unit
}

/** Opens the menu labelled [label] (the interval menu). */
fun openIntervalMenu(menu: MutableState<String?>, label: String): Any {
    // Opening the interval menu stores its label, which the chip row compares with "interval".
    menu.value = label
    return Unit
}

fun closeIntervalMenu(menu: MutableState<String?>): Any {
    // Clears the open menu, which hides the interval choices.
    menu.value = null
    return Unit
}

/** The drawing's price field: digits and one point only. */
fun onLevelTextChange(query: MutableState<String>, text: String): Any {
    // Everything but digits and points is dropped, so "12a.5" becomes "12.5".
    val kept = text.filter { it.isDigit() || it == '.' }
    // Text with a second point, such as "1.2.3", is refused whole, and the field keeps its
    // previous text.
    if (kept.count { it == '.' } <= 1) query.value = kept
    return Unit
}

/** Parameter [index]'s text in the indicator editor. */
fun onIndicatorParamInput(edit: MutableState<IndEdit?>, index: Int, text: String): Any {
    // Only text index changes. With no editor open, the edit stays null.
    edit.value = edit.value?.let { e -> e.copy(texts = e.texts.mapIndexed { i, t -> if (i == index) text else t }) }
    return Unit
}

/** Removes every indicator and keeps that. */
fun onClearIndicators(onApply: (List<Inst>) -> Unit, list: MutableList<Inst>): Any {
    list.clear()
    // A copy of the list is passed, so the store does not share the live state list.
    onApply(list.toList())
    return Unit
}

/** Puts back the default indicators and keeps them. */
fun onResetIndicators(onApply: (List<Inst>) -> Unit, list: MutableList<Inst>): Any {
    list.clear()
    // The defaults replace the list entirely rather than being added to what is there.
    list.addAll(Indicators.DEFAULTS)
    onApply(list.toList())
    return Unit
}

/** Adds [inst], keeps the list and opens the new one's editor. */
private fun addIndicator(list: MutableList<Inst>, inst: Inst, onApply: (List<Inst>) -> Unit, selected: MutableIntState, editing: MutableState<Inst?>, edit: MutableState<IndEdit?>): Any {
    list.add(inst)
    onApply(list.toList())
    // The new indicator is last, so selecting lastIndex makes a later Apply write to it.
    selected.intValue = list.lastIndex
    editing.value = inst
    edit.value = IndEdit.of(inst)
    return Unit
}

/** Adds server indicator [ind] (in the next colour) and opens its editor. */
fun onAddServerIndicator(list: MutableList<Inst>, ind: SrvInd, onApply: (List<Inst>) -> Unit, selected: MutableIntState, editing: MutableState<Inst?>, edit: MutableState<IndEdit?>): Any =
    addIndicator(list, Inst.of(ind, Indicators.PALETTE[list.size % Indicators.PALETTE.size]), onApply, selected, editing, edit)

/** Adds built-in indicator [spec] (in the next colour) and opens its editor. */
fun onAddSpecIndicator(list: MutableList<Inst>, spec: Spec, onApply: (List<Inst>) -> Unit, selected: MutableIntState, editing: MutableState<Inst?>, edit: MutableState<IndEdit?>): Any =
    addIndicator(list, Inst.of(spec, Indicators.PALETTE[list.size % Indicators.PALETTE.size]), onApply, selected, editing, edit)

/** Moves indicator [index] one up; the editor follows the one it edits. */
fun onMoveIndicator(index: Int, list: MutableList<Inst>, selected: MutableIntState, editing: MutableState<Inst?>, edit: MutableState<IndEdit?>): Any {
    // Index 0 and indexes past the end do nothing. Otherwise the indicator swaps with the one
    // above.
    if (index in 1..list.lastIndex) {
        list.add(index - 1, list.removeAt(index))
        // The selection follows the swap. Moving 3 up while 3 is selected selects 2; moving 3 up
        // while 2 is selected selects 3. Any other selection stays.
        selected.intValue = when (selected.intValue) { index -> index - 1; index - 1 -> index; else -> selected.intValue }
    }
    return Unit
}

/** Removes indicator [index]; its editor closes. */
fun onRemoveIndicator(index: Int, list: MutableList<Inst>, selected: MutableIntState, editing: MutableState<Inst?>, edit: MutableState<IndEdit?>): Any {
    // An index outside the list leaves everything as it is.
    if (index !in list.indices) return Unit
    list.removeAt(index)
    // Removing the selected row closes the editor. Removing a row above it moves the selection
    // down one, so it still marks the same indicator.
    if (selected.intValue == index) {
        selected.intValue = -1
        editing.value = null
        edit.value = null
    } else if (selected.intValue > index) {
        selected.intValue -= 1
    }
    return Unit
}

/** "Done": keeps the indicators and closes the manager. */
fun applyIndicators(list: MutableList<Inst>, onApply: (List<Inst>) -> Unit, sheet: SheetController): Any {
    // Done saves a copy of the list and closes the sheet.
    onApply(list.toList())
    sheet.close()
    return Unit
}

/** "Apply": puts the edited [inst] in place [index], keeps the indicators and closes the manager. */
fun onApplyIndicator(list: MutableList<Inst>, onApply: (List<Inst>) -> Unit, sheet: SheetController, inst: Inst, index: Int): Any {
    // With no row selected (-1), nothing is replaced, but the list is still saved and the sheet
    // closed.
    if (index in list.indices) list[index] = inst
    onApply(list.toList())
    sheet.close()
    return Unit
}

/**
 * Opening the add list starts the catalogue fetch in the manager's effect.
 */
fun openAdd(state: MutableState<Boolean>): Any {
    state.value = true
    return Unit
}

/**
 * Hides the add list; its search text is kept.
 */
fun closeAdd(state: MutableState<Boolean>): Any {
    state.value = false
    return Unit
}

/** "Defaults": the edited indicator's default parameters, its title cleared. */
fun onIndicatorDefaults(editing: MutableState<Inst?>, edit: MutableState<IndEdit?>): Any {
    // The default parameters come from the edited instance and the title is cleared, while the
    // colour typed so far is kept.
    editing.value?.let { edit.value = IndEdit.of(it.copy(params = it.defaults, title = "")).copy(color = edit.value?.color ?: it.color) }
    return Unit
}

/** "Cancel": closes the editor. */
fun onIndicatorCancel(editing: MutableState<Inst?>, edit: MutableState<IndEdit?>): Any {
    // Both holders are cleared, because the editor shows only when both are set.
    editing.value = null
    edit.value = null
    return Unit
}

/** The editor's colour field. */
fun onIndicatorColorChange(edit: MutableState<IndEdit?>, text: String): Any {
    // The colour is stored as typed, and applyEdit validates it.
    edit.value = edit.value?.copy(color = text)
    return Unit
}

/** The editor's title field. */
fun onIndicatorTitleChange(edit: MutableState<IndEdit?>, text: String): Any {
    // The title is stored as typed and trimmed only when applied.
    edit.value = edit.value?.copy(title = text)
    return Unit
}
