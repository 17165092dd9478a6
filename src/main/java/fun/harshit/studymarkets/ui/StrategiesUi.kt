/*
 * Draws the Strategies tab for paper strategies: an account summary, a list of strategy cards, a
 * form that creates a strategy on the server, and a detail pane for the open strategy. The detail
 * pane holds equity, metrics, profit by leg, a trades chart, a trade list, and the go-live and
 * kill dialogs. StrategiesTab loads strategies and positions off the main thread into snapshot
 * lists. The open strategy's id lives both in a MutableState and in MarketsStore under OPEN_KEY,
 * and the functions here that open or close a strategy write both. Server calls go through Paper
 * on Dispatchers.IO, and handlePaperStrategy bumps the reload counter that keys the loading
 * effects of both the tab and the detail. Many small top-level functions take the state they
 * change as a parameter and return Unit typed as Any; the screen passes objects such as
 * ActionFunction or DispatchThunk where callbacks are expected and casts them to function types
 * with fn0, fn1 and fn1Any.
 */
package `fun`.harshit.studymarkets.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import app.ui.AppButton
import app.ui.AppCard
import app.ui.AppTextField
import app.ui.ErrorState
import app.ui.HintText
import app.ui.LoadingSkeleton
import app.ui.ScreenContent
import app.ui.ScreenRouteLambda
import app.ui.SectionTitle
import app.ui.SegmentTabs
import app.ui.Spacing
import app.ui.StatGrid
import app.ui.ThemeVariant
import app.ui.Toaster
import app.ui.TradeContent
import app.ui.appTheme
import app.ui.pctColor
import app.ui.pressable
import app.ui.rememberToaster
import app.ui.tabularFigures
import app.ui.twoPaneLayout
import `fun`.harshit.studymarkets.MarketsStore
import `fun`.harshit.studymarkets.data.DataSupplier
import `fun`.harshit.studymarkets.data.Paper
import `fun`.harshit.studymarkets.data.PaperBuilderFunction
import `fun`.harshit.studymarkets.data.PaperLeg
import `fun`.harshit.studymarkets.data.PaperPlot
import `fun`.harshit.studymarkets.data.PaperPos
import `fun`.harshit.studymarkets.data.PaperSeries
import `fun`.harshit.studymarkets.data.PaperStrategy
import `fun`.harshit.studymarkets.data.PaperTrade
import `fun`.harshit.studymarkets.handover.Handover
import `fun`.harshit.studymarkets.insights.InsightsStrategyCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.roundToInt

/** The Strategies tab in MarketsHome's list: one item, the tab's restart lambda. */
fun strategiesItems(scope: LazyListScope) {
    // Keyed "strategies", so the lazy list keeps this item's identity across recompositions.
    scope.item("strategies") { ShowLambda(ScreenRouteLambda(0, 15)) }
}


/**
 * Casts an untyped callback object to a no-argument function; at runtime only Function0 is
 * checked, and the return type T is erased.
 */
@Suppress("UNCHECKED_CAST")
private fun <T> fn0(f: Any) = f as () -> T

/**
 * Casts to a one-argument function returning Unit; only Function1 is checked at runtime, and the
 * argument type A is erased.
 */
@Suppress("UNCHECKED_CAST")
private fun <A> fn1(f: Any) = f as (A) -> Unit

/** ScreenRouteLambda's restart of the tab. */
@Composable
fun recomposeStrategies(changed: Int): Any {
    StrategiesTab()
    // Returns Unit typed as Any, the return shape this file's callback functions share.
    return Unit
}

/**
 * A getter, so every read builds a new formatter and no SimpleDateFormat, which keeps mutable
 * state while formatting, is shared between calls.
 */
private val DAY_FORMAT get() = SimpleDateFormat("d MMM yyyy", Locale.US)

/**
 * Paper strategies from the user's server: the account, the list, a form for a new one and the
 * open strategy's detail (beside the list on a wide window).
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun StrategiesTab() {
    val toaster = rememberToaster()
    val scope = rememberCoroutineScope()
    // Both lists come from DataSupplier and are remembered once, so the load effect below refills
    // the same lists in place rather than replacing them.
    val strategies = remember { DataSupplier(2).invoke() as SnapshotStateList<PaperStrategy> }
    val positions = remember { DataSupplier(3).invoke() as SnapshotStateList<PaperPos> }
    var offline by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(true) }
    // A blank stored id counts as none; closeStrategyDetail stores an empty string when the detail
    // closes.
    val open = remember { mutableStateOf(MarketsStore.kvGet(OPEN_KEY)?.ifBlank { null }) }
    // Holds a clicked strategy only until the effect below has opened it.
    val chosen = remember { mutableStateOf<PaperStrategy?>(null) }
    // Bumped to reload; StrategyDetail's fetch and NewStrategyForm receive the same counter.
    val reload = remember { mutableIntStateOf(0) }
    // 0 hides the new-strategy form and shows its New button; 1 shows the form.
    val form = remember { mutableIntStateOf(0) }
    // Card y positions by strategy id, written from layout callbacks and read while drawing; a
    // plain map, so writes cause no recomposition.
    val rows = remember { HashMap<String, Float>() }
    // Reruns on a reload bump or a RefreshBus tick; a failure keeps the last lists on screen and
    // only sets error.
    LaunchedEffect(reload.intValue, RefreshBus.tick) {
        loading = true
        // Paper.state() runs on IO, and runCatching turns a server failure into error text.
        runCatching { withContext(Dispatchers.IO) { Paper.state() } }.onSuccess { s ->
            strategies.clear(); strategies += s.strategies
            positions.clear(); positions += s.positions
            offline = s.offline; error = null
        }.onFailure { error = it.message ?: "The server did not answer" }
        // Cleared after both outcomes, so the skeleton never stays after a failed load.
        loading = false
    }
    // A card click lands here (DispatchThunk 19, then ActionFunction 8) and opens the strategy.
    LaunchedEffect(chosen.value) {
        val s = chosen.value ?: return@LaunchedEffect
        fn0<Any>(MarketCallable(MarketsStore, s.id, open))()
        // Reset after opening, so the key changes again on the next click, even for the same
        // strategy.
        chosen.value = null
    }
    // A fresh copy of both lists on each composition, handed to the summary and the list content.
    val state = Paper.State(strategies.toList(), positions.toList(), offline)
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.md)) {
        ShowLambda(PairRouter(state, 2, 2))
        error?.let { ErrorState(it, onRetry = { reload.intValue++ }, title = "Could not load the strategies") }
        // The skeleton shows only on a first load; once any strategy is listed or an error is
        // shown, it stays hidden.
        if (loading && strategies.isEmpty() && error == null) LoadingSkeleton(lines = 4, card = true)
        if (form.intValue == 1) NewStrategyForm(toaster, form, open, reload)
        twoPaneLayout(
            open.value != null,
            {
                Column(verticalArrangement = Arrangement.spacedBy(Spacing.sm)) {
                    if (form.intValue == 0) AppButton("New strategy", fn0(MarketsPanelSupplier(6, form)), variant = ThemeVariant.Tonal)
                    ShowLambda(ScreenContent(state, "Paper strategies", scope, rows, ActionFunction(8, chosen), 0))
                }
            },
            { open.value?.let { StrategyDetail(it, strategies, toaster, open, reload, form) } },
        )
    }
}

private const val OPEN_KEY = "paper_open"

/** The account in tiles of [columns] a row: capital, value, profit, live strategies; then the largest open positions. */
@Composable
fun summary(state: Paper.State, columns: Int): Any {
    val look = appTheme()
    AppCard {
        // Four tiles cut into rows of columns; coerceAtLeast(1) keeps chunked from getting 0,
        // which it rejects. With columns 3 the rows hold 3 tiles and then 1.
        listOf(
            look.ink to "Capital ${Paper.money(state.capital)}",
            look.ink to "Value ${Paper.money(state.value)}",
            pctColor(state.pnl) to "P&L ${Paper.money(state.pnl)}",
            (if (state.live > 0) look.warn else look.inkMuted) to "${state.live} live",
        ).chunked(columns.coerceAtLeast(1)).forEach { row ->
            Row(Modifier.padding(bottom = Spacing.xs), horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
                // Colours travel as Long: color.value.toLong() keeps the packed bits, and
                // Color(color.toULong()) in coloredTile and coloredLabel turns them back into the
                // same colour.
                row.forEach { (color, text) -> Box(Modifier.weight(1f)) { ShowLambda(InsightsStrategyCallback(1, text, color.value.toLong())) } }
            }
        }
        if (state.offline) HintText("Offline: what the server last said.", Modifier.padding(top = Spacing.xs))
        // The three positions of largest value, each shown as symbol and quantity beside its
        // profit; fewer are shown when fewer are open.
        val top = state.positions.sortedByDescending { it.value }.take(3)
        if (top.isNotEmpty()) {
            ShowLambda(DsExtraPaperFn(top.map { "${it.symbol} ${Paper.num(it.qty)}" }, top.map { Paper.money(it.pnl) }, 0, top.size, Modifier.padding(top = Spacing.sm), 1f, 0, 0, 0))
        }
    }
    return Unit
}

/** A summary figure in a tinted tile; [emphasis] 1 sets it large. */
@Composable
fun coloredTile(color: Long, text: String, emphasis: Int): Any {
    // Rebuilds the colour from its packed bits; the background is the same tint at 10% alpha.
    val tint = Color(color.toULong())
    Text(
        text,
        Modifier.fillMaxWidth().background(tint.copy(alpha = 0.1f), app.ui.Corners.control).padding(Spacing.sm),
        color = tint,
        style = (if (emphasis == 1) appTheme().type.label else appTheme().type.caption).merge(tabularFigures()),
    )
    return Unit
}

/** A short coloured label, such as a strategy's status; [emphasis] 1 fades it in when it changes. */
@Composable
fun coloredLabel(color: Long, text: String, emphasis: Int): Any {
    // Keyed by text, so each new text resets it. With emphasis 1 it starts false and the label
    // fades from 0.2 to full over 600 ms; otherwise it starts true and shows at once.
    var shown by remember(text) { mutableStateOf(emphasis != 1) }
    // Turns true after the first composition with this text, which starts the fade.
    LaunchedEffect(text) { shown = true }
    val fade = animateFloatAsState(if (shown) 1f else 0.2f, tween(600), label = "label")
    val tint = Color(color.toULong())
    @Suppress("UNCHECKED_CAST")
    val layer = FormatterUnary(fade, 5) as GraphicsLayerScope.() -> Unit
    Text(
        text,
        Modifier.graphicsLayer(layer).background(tint.copy(alpha = 0.14f), app.ui.Corners.pill).padding(horizontal = Spacing.sm, vertical = Spacing.xxs),
        color = tint,
        style = appTheme().type.caption,
    )
    return Unit
}

/** A layer's alpha follows [fade]. */
fun fadeLayer(fade: State<Float>, layer: GraphicsLayerScope): Any {
    // When this runs as a graphicsLayer block, fade is read at layer time, so a change redraws the
    // layer without recomposing the text.
    layer.alpha = fade.value
    return Unit
}

/** The status as the screen names it. */
fun labelFor(status: String): String = when (status) {
    "live" -> "Live"
    "killed" -> "Killed"
    else -> "Paper"
}

/** A weight (0..1) as a percentage. */
fun weightText(weight: Float): Any = "${(weight * 100).roundToInt()}%"

/** A leg: its symbol and weight. */
fun legLabel(leg: PaperLeg): String = "${leg.symbol} ${weightText(leg.weight.toFloat())}"

/** The legs on one line. */
fun summarize(legs: List<PaperLeg>): String = legs.joinToString(" · ") { legLabel(it) }

/** Asks for a label: [state] takes what [source] gives. */
fun onLabelRequest(source: () -> String, state: MutableState<String>): Any {
    // Calls source once, now, and stores the result; later changes behind source are not seen
    // until this runs again.
    state.value = source()
    return Unit
}

/** Refreshes every screen that loads, the Strategies tab among them. */
fun launchWith(scope: CoroutineScope): Any = scope.launch { RefreshBus.poke() }

/**
 * The list of strategies under [name], with Refresh and New; [rows] keeps where each card sits so
 * the open one is marked, and [onAction] opens a strategy.
 */
@Composable
fun paperStateContent(state: Paper.State, name: String, scope: CoroutineScope, rows: HashMap<String, Float>, onAction: (PaperStrategy) -> Unit, flags: Int): Any {
    val look = appTheme()
    // Read from the store, not from StrategiesTab's open state, so the marker follows the last
    // persisted id.
    val open = MarketsStore.kvGet(OPEN_KEY)
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.sm)) {
        SectionTitle(name, trailing = {
            AppButton("Refresh", fn0(SingleArgCallable(scope, 7)), variant = ThemeVariant.Ghost)
        })
        if (state.strategies.isEmpty()) HintText("No paper strategies yet.")
        Column(
            Modifier.drawBehind {
                // No marker until the open card has reported its position through buildRow.
                val y = rows[open] ?: return@drawBehind
                // A 3 dp accent bar, 24 dp tall, starting 12 dp below the top of the open card, at
                // the left edge of the column.
                drawRect(look.accent, Offset(0f, y + 12.dp.toPx()), Size(3.dp.toPx(), 24.dp.toPx()))
            },
            verticalArrangement = Arrangement.spacedBy(Spacing.sm),
        ) {
            // Each card gets onAction bound to its own strategy.
            state.strategies.forEach { s -> StrategyCard(s, rows, fn0(DispatchThunk(19, onAction, s))) }
        }
    }
    return Unit
}

/** A strategy card: name, status, legs, value and profit; it fades in. */
@Suppress("UNCHECKED_CAST")
@Composable
fun StrategyCard(s: PaperStrategy, rows: HashMap<String, Float>, onClick: () -> Unit) {
    val look = appTheme()
    var shown by remember { mutableStateOf(false) }
    // Set after the first composition, so each card animates from 0 to 1 once over 300 ms.
    LaunchedEffect(Unit) { shown = true }
    val appear = animateFloatAsState(if (shown) 1f else 0f, tween(300), label = "card")
    // Remembered per legs list, so the legs text is built again only when the legs change.
    val legs = remember(s.legs) { mutableStateOf("").also { fn0<Any>(DispatchThunk(20, SingleArgCallable(s.legs, 6), it))() } }
    val status = fn0<String>(SingleArgCallable(s.status, 5))()
    // The start padding leaves room at the left for the marker that paperStateContent draws.
    AppCard(
        Modifier.padding(start = Spacing.sm)
            .graphicsLayer(StatsMapper(appear, 4) as GraphicsLayerScope.() -> Unit)
            .onGloballyPositioned(MultiFunction(10, rows, s) as (LayoutCoordinates) -> Unit),
        onClick,
    ) {
        Row(verticalAlignment = androidx.compose.ui.Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
            Text(s.name, Modifier.weight(1f), style = look.type.title)
            ShowLambda(InsightsStrategyCallback(if (s.status == "live") 1 else 0, 1, statusColor(s.status).value.toLong(), status))
        }
        HintText(legs.value)
        // Value and return are coloured by the sign of profit through pctColor.
        Text("${Paper.money(s.value)}  ${Paper.pct(s.returnPct)}", color = pctColor(s.pnl), style = look.type.body.merge(tabularFigures()))
    }
}

/** A card's layer: it fades and rises in with [holder]. */
fun updateStrategyCard(holder: State<Float>, layer: GraphicsLayerScope): Any {
    layer.alpha = holder.value
    // At holder 0 the card is transparent and 24 px low; at 0.5 it is half faded and 12 px low; at
    // 1 it sits in place.
    layer.translationY = (1 - holder.value) * 24f
    return Unit
}

/** A panel's layer: it fades in with [holder]. */
fun updatePanelLayer(holder: State<Float>, layer: GraphicsLayerScope): Any {
    layer.alpha = holder.value
    return Unit
}

/** Keeps where [strategy]'s card sits in the list. */
fun buildRow(rows: HashMap<String, Float>, strategy: PaperStrategy, coords: LayoutCoordinates): Any {
    // Stores y relative to the card's parent, keyed by strategy id and overwritten on each layout
    // pass.
    rows[strategy.id] = coords.positionInParent().y
    return Unit
}

/**
 * The same three cases as labelFor: live, killed, and anything else, which is shown as paper.
 */
@Composable
private fun statusColor(status: String): Color = when (status) {
    "live" -> appTheme().warn
    "killed" -> appTheme().down
    else -> appTheme().accent
}

/** A card opens its strategy: [open] and the store keep which. */
fun onCardClick(store: MarketsStore, key: String, open: MutableState<String?>): Any {
    // Sets the in-memory id and persists it, so StrategiesTab reads it back on its next first
    // composition.
    open.value = key
    store.kvPut(OPEN_KEY, key)
    return Unit
}

/**
 * Forwards the strategy to callback and returns whatever callback returns.
 */
fun onStrategyClick(callback: (PaperStrategy) -> Unit, strategy: PaperStrategy): Any = callback(strategy)

/**
 * Only stores the strategy; opening it is left to whatever watches this state.
 */
fun onStrategySelected(state: MutableState<PaperStrategy?>, strategy: PaperStrategy): Any {
    state.value = strategy
    return Unit
}

/** The picker chose [strategy]: open it, on all legs. */
fun selectStrategy(open: MutableState<String?>, leg: MutableState<PaperLeg?>, strategy: PaperStrategy): Any {
    open.value = strategy.id
    MarketsStore.kvPut(OPEN_KEY, strategy.id)
    // A null leg is the All tab in LegTabs, so the newly opened strategy shows every leg.
    leg.value = null
    return Unit
}

/** Back to the list: closes the strategy and any dialog of it. */
fun closeStrategyDetail(open: MutableState<String?>, dialog: MutableState<String?>): Any {
    open.value = null
    // Stored as an empty string, which StrategiesTab's ifBlank reads back as no open strategy.
    MarketsStore.kvPut(OPEN_KEY, "")
    // Any go-live or kill dialog is dropped together with the detail.
    dialog.value = null
    return Unit
}

/** A strategy the server answered for: says what it is now, opens it and reloads the list. */
fun handlePaperStrategy(toaster: Toaster, strategy: PaperStrategy, open: MutableState<String?>, reload: MutableIntState): Any {
    toaster.show("${strategy.name}: ${labelFor(strategy.status)}")
    open.value = strategy.id
    MarketsStore.kvPut(OPEN_KEY, strategy.id)
    // Bumping reload restarts the load effects of StrategiesTab and StrategyDetail, both keyed on
    // this counter.
    reload.intValue++
    return Unit
}

/** Chips of the [items], the [selected] id marked; a chip calls [onSelect]. */
@Composable
fun picker(items: List<PaperStrategy>, selected: String, onSelect: (PaperStrategy) -> Unit, flags: Int): Any {
    // Tabs show only for two or more strategies; a selected id that is not in the list gives index
    // -1, so no tab is marked.
    if (items.size > 1) SegmentTabs(items.map { it.name }, items.indexOfFirst { it.id == selected }, { onSelect(items[it]) })
    return Unit
}

/** The form fields of a new strategy: name, symbols, weights, capital and the two averages. */
fun setNewName(state: MutableState<String>, text: String): Any { state.value = text; return Unit }
/**
 * Uppercases as typed, so "tcs" is stored as "TCS".
 */
fun setNewSymbols(state: MutableState<String>, text: String): Any { state.value = text.uppercase(); return Unit }
/**
 * Keeps digits, commas, dots and spaces: "60 %, 40" becomes "60 , 40".
 */
fun setNewWeights(state: MutableState<String>, text: String): Any { state.value = text.filter { it.isDigit() || it == ',' || it == '.' || it == ' ' }; return Unit }
/**
 * Keeps digits and dots only: "1,00,000" becomes "100000".
 */
fun setNewCapital(state: MutableState<String>, text: String): Any { state.value = text.filter { it.isDigit() || it == '.' }; return Unit }
/**
 * Keeps digits and slashes, as in "10/30"; spaces and letters are dropped.
 */
fun setNewAverages(state: MutableState<String>, text: String): Any { state.value = text.filter { it.isDigit() || it == '/' }; return Unit }

/** The copy fields of the detail: the copy's capital ([strategy detail] #22) and name (#9). */
fun detailTextChange(state: MutableState<String>, text: String): Any { state.value = text; return Unit }

/** The new-strategy form's flag (0 shut, 1 open). */
fun toggleStrategyState(state: MutableIntState): Any { state.intValue = 1 - state.intValue; return Unit }
fun openStrategyState(state: MutableIntState): Any { state.intValue = 1; return Unit }
fun closeStrategyState(state: MutableIntState): Any { state.intValue = 0; return Unit }

/** "Copy as new": the form starts from [strategy]. */
fun copyAsNew(base: MutableState<PaperStrategy?>, name: MutableState<String>, strategy: PaperStrategy): Any {
    base.value = strategy
    // The copy's name defaults to the base name plus " copy".
    name.value = "${strategy.name} copy"
    return Unit
}

/** A new paper strategy, typed in full; the preview row (ScreenContent 3) starts it on the server. */
@Composable
private fun NewStrategyForm(toaster: Toaster, form: MutableIntState, open: MutableState<String?>, reload: MutableIntState) {
    val scope = rememberCoroutineScope()
    val name = remember { mutableStateOf("") }
    val symbols = remember { mutableStateOf("") }
    val weights = remember { mutableStateOf("") }
    val capital = remember { mutableStateOf("") }
    val averages = remember { mutableStateOf("10/30") }
    val message = remember { mutableStateOf<String?>(null) }
    // Rebuilt from the five texts on every composition; a failure's message shows as a hint, and a
    // success gives the preview strategy and the spec sent to the server.
    val draft = Paper.draft(name.value, symbols.value, weights.value, capital.value, averages.value)
    AppCard {
        SectionTitle("New paper strategy", Modifier.padding(bottom = Spacing.sm))
        Field("Name", name, ChartActionCallback(4, name))
        Field("Symbols, e.g. NIFTY50, TCS", symbols, ChartActionCallback(5, symbols))
        Field("Weights in %, e.g. 60, 40", weights, ChartActionCallback(6, weights))
        Field("Capital", capital, ChartActionCallback(7, capital))
        Field("Averages fast/slow, e.g. 10/30", averages, ChartActionCallback(8, averages))
        draft.exceptionOrNull()?.let { HintText(it.message ?: "") }
        draft.getOrNull()?.let { (s, spec) ->
            val start: (PaperStrategy) -> Unit = {
                scope.launch {
                    // Paper.create runs on IO. On success the form runs the same action as its
                    // Cancel button and the created strategy is passed on; on failure the server's
                    // message shows under the form.
                    runCatching { withContext(Dispatchers.IO) { Paper.create(spec) } }
                        .onSuccess { made -> fn0<Any>(MarketsPanelSupplier(8, form))(); fn0<Any>(DispatchLambda(toaster, made, open, reload))() }
                        .onFailure { message.value = it.message }
                }
            }
            // The preview gets start as its action, so only its button creates the strategy.
            ShowLambda(ScreenContent(s, s.legs.map { it.symbol }, s.name, s.logic, start, 0))
        }
        message.value?.let { HintText(it) }
        AppButton("Cancel", fn0(MarketsPanelSupplier(8, form)), variant = ThemeVariant.Ghost)
    }
}

@Composable
private fun Field(hint: String, state: MutableState<String>, onChange: Any) {
    // onChange must be a one-argument function; the cast checks only that it is a Function1.
    @Suppress("UNCHECKED_CAST")
    AppTextField(state.value, onChange as (String) -> Unit, Modifier.fillMaxWidth(), placeholder = hint)
}

/** The preview of a strategy to start: its name, legs and logic, and the button that starts it. */
@Composable
fun strategyRowContent(strategy: PaperStrategy, symbols: List<String>, name: String, logic: String, onAction: (PaperStrategy) -> Unit, flags: Int): Any {
    Column(Modifier.padding(vertical = Spacing.sm), verticalArrangement = Arrangement.spacedBy(Spacing.xs)) {
        // Reads as, for example, "Momentum on NIFTY50, TCS with" followed by the capital.
        Text("$name on ${symbols.joinToString(", ")} with ${Paper.money(strategy.capital)}", style = appTheme().type.body)
        HintText(summarize(strategy.legs))
        HintText(logic)
        AppButton("Start paper trading", { onAction(strategy) })
    }
    return Unit
}

/**
 * The open strategy: its header and actions, equity, metrics, legs, positions, the trades chart and
 * the trades, and the go-live and kill dialogs.
 */
@Suppress("UNCHECKED_CAST")
@Composable
private fun StrategyDetail(id: String, strategies: List<PaperStrategy>, toaster: Toaster, open: MutableState<String?>, reload: MutableIntState, form: MutableIntState) {
    val look = appTheme()
    // Every remember here is keyed by id, so opening another strategy resets all local state. s
    // starts from the list entry and is replaced by the server's detail.
    var s by remember(id) { mutableStateOf(strategies.firstOrNull { it.id == id }) }
    var positions by remember(id) { mutableStateOf(emptyList<PaperPos>()) }
    var trades by remember(id) { mutableStateOf(emptyList<PaperTrade>()) }
    var error by remember(id) { mutableStateOf<String?>(null) }
    var loaded by remember(id) { mutableStateOf(false) }
    val dialog = remember(id) { mutableStateOf<String?>(null) }
    val leg = remember(id) { mutableStateOf<PaperLeg?>(null) }
    val copyOf = remember(id) { mutableStateOf<PaperStrategy?>(null) }
    val copyName = remember(id) { mutableStateOf("") }
    val copyCapital = remember(id) { mutableStateOf("") }
    // Fetches detail, positions and trades together on IO. If any call fails, all three keep their
    // last values and only error is set; a reload bump fetches again.
    LaunchedEffect(id, reload.intValue) {
        runCatching {
            withContext(Dispatchers.IO) { Triple(Paper.detail(id), Paper.positions(id), Paper.trades(id)) }
        }.onSuccess { (d, p, t) -> s = d; positions = p; trades = t; error = null; loaded = true }
            .onFailure { error = it.message ?: "The server did not answer" }
    }
    var shown by remember(id) { mutableStateOf(false) }
    LaunchedEffect(id) { shown = true }
    // The whole pane fades in over 250 ms each time another strategy is opened.
    val appear = animateFloatAsState(if (shown) 1f else 0f, tween(250), label = "detail")
    Column(Modifier.graphicsLayer(StatsMapper(appear, 5) as GraphicsLayerScope.() -> Unit), verticalArrangement = Arrangement.spacedBy(Spacing.md)) {
        AppButton("All strategies", fn0(StateLambda(open, dialog, 7)), variant = ThemeVariant.Ghost)
        ShowLambda(QuadRouter(strategies, id, PairStringRouter(open, leg, 1), 0, 3))
        error?.let { ErrorState(it, title = "Could not load this strategy") }
        // Nothing below shows until the strategy is known, either from the list or from a
        // completed fetch.
        val st = s ?: return@Column
        // Waits for the first successful fetch even when the list already gave the strategy, so
        // the panels never draw without positions and trades.
        if (!loaded) { HintText("Loading ${st.name}…"); return@Column }
        AppCard {
            Row(verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
                Text(st.name, Modifier.weight(1f), style = look.type.headline)
                ShowLambda(InsightsStrategyCallback(if (st.status == "live") 1 else 0, 1, statusColor(st.status).value.toLong(), labelFor(st.status)))
            }
            HintText(st.logic)
            // "Since" shows the live date when liveAt is above 0, and the creation date otherwise.
            StatGrid(
                listOf(
                    "Capital" to Paper.money(st.capital),
                    "Value" to Paper.money(st.value),
                    "P&L" to "${Paper.money(st.pnl)} (${Paper.pct(st.returnPct)})",
                    "Since" to (if (st.liveAt > 0) "live ${DAY_FORMAT.format(st.liveAt)}" else DAY_FORMAT.format(st.created)),
                ),
                Modifier.padding(top = Spacing.sm),
            )
            Row(Modifier.padding(top = Spacing.sm), horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
                // A killed strategy offers neither Go live nor Kill; a live one offers only Kill.
                if (st.status != "killed") {
                    if (st.status != "live") AppButton("Go live", fn0(StrategyLambda(toaster, dialog, open, 0)))
                    AppButton("Kill", fn0(StrategyLambda(toaster, dialog, open, 1)), variant = ThemeVariant.Tonal)
                }
                AppButton("Copy as new", fn0(SwitchCallable(st, copyName, copyOf, 9)), variant = ThemeVariant.Ghost)
            }
        }
        // dialog holds "live" or "kill"; any other value, null included, shows no dialog.
        when (dialog.value) {
            "live" -> GoLiveDialog(st, dialog, toaster, open, reload)
            "kill" -> KillDialog(st, dialog, toaster, open, reload)
        }
        copyOf.value?.let { base ->
            AppCard {
                SectionTitle("Copy as a new strategy", Modifier.padding(bottom = Spacing.sm))
                Field("Name of the copy", copyName, ActionFunction(10, copyName))
                Field("Capital of the copy", copyCapital, ActionFunction(9, copyCapital))
                // Remembered inside the copy card, so this scope lasts only while the card is
                // shown.
                val scope = rememberCoroutineScope()
                AppButton("Copy", {
                    // An unreadable capital falls back to the base strategy's capital, so "" or
                    // "abc" copies with the same capital.
                    val spec = Paper.copySpec(base, copyName.value, copyCapital.value.toDoubleOrNull() ?: base.capital)
                    scope.launch {
                        runCatching { withContext(Dispatchers.IO) { Paper.create(spec) } }
                            .onSuccess { made -> copyOf.value = null; fn0<Any>(DispatchLambda(toaster, made, open, reload))() }
                            .onFailure { toaster.show(it.message ?: "Could not copy") }
                    }
                })
            }
        }
        EquityPanel(st, trades)
        MetricsPanel(st, trades)
        LegTabs(st.legs, leg)
        LegPnlPanel(Paper.legPnl(st.legs, positions, trades), st.legs)
        val shownLeg = leg.value
        // A null leg, the All tab, keeps every position.
        val legPositions = positions.filter { shownLeg == null || it.symbol == shownLeg.symbol }
        SectionTitle("Positions")
        if (legPositions.isEmpty()) HintText("No open positions.")
        legPositions.forEachIndexed { i, p -> ShowLambda(PairRouter(p, i, 1)) }
        // Starts on the first leg's symbol, or on an empty string when there are no legs.
        val chartSymbol = remember(id) { mutableStateOf(st.legs.firstOrNull()?.symbol ?: "") }
        // -1 marks no trade.
        val highlight = remember(id) { mutableIntStateOf(-1) }
        TradesChartPanel(st, trades, shownLeg, chartSymbol, highlight)
        TradesPanel(trades.filter { shownLeg == null || it.symbol == shownLeg.symbol }) { t ->
            chartSymbol.value = t.symbol
            // Counts only trades of that symbol, in order, which is the list TradesChartPanel
            // marks from. With trades A1, B1, A2, pressing A2 charts A and highlights index 1.
            highlight.intValue = trades.filter { it.symbol == t.symbol }.indexOf(t)
        }
    }
}

/** A position: quantity, cost, price and profit. */
@Composable
fun positionRow(pos: PaperPos, index: Int): Any {
    val look = appTheme()
    // Even rows get the raised surface and odd rows none, which stripes the list.
    Row(
        Modifier.fillMaxWidth().background(if (index % 2 == 0) look.raisedSurface else Color.Transparent).padding(Spacing.sm),
        horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
    ) {
        Text(pos.symbol, Modifier.weight(1f), style = look.type.label)
        // Reads as quantity @ average cost → current price.
        Text("${Paper.num(pos.qty)} @ ${Paper.num(pos.avg)} → ${Paper.num(pos.price)}", style = look.type.small.merge(tabularFigures()))
        Text(Paper.money(pos.pnl), color = pctColor(pos.pnl), style = look.type.small.merge(tabularFigures()))
    }
    return Unit
}

/**
 * Range labels with their span in days; 0 means the whole series.
 */
private val RANGES = listOf("1M" to 30, "3M" to 91, "6M" to 182, "All" to 0)

/** The points of [series] within the last [days] of it (all for 0). */
private fun window(series: PaperSeries, days: Int): Pair<Int, Int> {
    // 0 days, or an empty series, gives the whole index range.
    if (days == 0 || series.times.isEmpty()) return 0 to series.times.size
    // Counts back from the last point's time, not from now: with days 30 the cut is 2,592,000,000
    // ms before it.
    val from = series.times.last() - days * 86_400_000L
    // Returns a half-open range [from, size); the last point always qualifies, so a non-empty
    // series has a start.
    return series.times.indexOfFirst { it >= from }.coerceAtLeast(0) to series.times.size
}

/** The equity curve against simply holding, over a range; a tap reads the day. */
@Suppress("UNCHECKED_CAST")
@Composable
private fun EquityPanel(s: PaperStrategy, trades: List<PaperTrade>) {
    val look = appTheme()
    val range = remember(s.id) { mutableStateOf("All") }
    // An index into the whole equity series, not into the window.
    val selected = remember(s.id) { mutableStateOf<Int?>(null) }
    val size = remember { mutableStateOf(IntSize.Zero) }
    val measurer = rememberTextMeasurer()
    val equity = PaperSeries.of("Strategy", s.equity)
    val hold = PaperSeries.of("Holding", s.hold)
    // range is only ever set from RANGES labels in this panel, so first always finds an entry.
    val (from, to) = window(equity, RANGES.first { it.first == range.value }.second)
    SectionTitle("Equity")
    SegmentTabs(RANGES.map { it.first }, RANGES.indexOfFirst { it.first == range.value }, { fn1<String>(ActionFunction(2, range))(RANGES[it].first) })
    // A curve needs at least two points, and this check also keeps the indexes below inside the
    // series.
    if (to - from < 2) { HintText("No curve yet."); return }
    val start = equity.times[from]
    val end = equity.times[to - 1]
    val style = TextStyle(color = look.inkMuted, fontSize = look.type.caption.fontSize)
    Box(
        Modifier.fillMaxWidth().height(180.dp)
            .onSizeChanged(ActionFunction(15, size) as (IntSize) -> Unit)
            .pointerInput(from, to) {
                // A tap maps x across the window's points: with from 10, to 110, width 1000 px and
                // a tap at x 500, i = 10 + round(0.5 × 99) = 60. Tapping the selected point again
                // clears it.
                detectTapGestures { p ->
                    val i = from + ((p.x / size.value.width.coerceAtLeast(1)) * (to - from - 1)).roundToInt()
                    fn1<Int?>(ActionFunction(3, selected))(if (selected.value == i) null else i)
                }
            }
            .semantics(properties = ChartsCallback(PaperPlot("Equity", listOf(equity, hold)), to - 1, 2) as androidx.compose.ui.semantics.SemanticsPropertyReceiver.() -> Unit)
            .drawBehind(DsExtraPaperSeriesCallback(equity, s.capital, hold, measurer, style, to - from, start, end, trades, selected.value) as DrawScope.() -> Unit),
    )
    // coerceIn keeps a stale selection inside the series after the data changes.
    val i = selected.value?.coerceIn(0, equity.times.lastIndex)
    // Without a selection, the hint gives each curve's change over the window: a start of 100,000
    // and an end of 110,000 reads as 10%.
    HintText(
        if (i == null) "Tap the chart to read a day. Strategy ${Paper.pct((equity.values[to - 1] / equity.values[from] - 1) * 100)}, holding ${Paper.pct((hold.values[to - 1] / hold.values[from] - 1) * 100)}."
        else "${DAY_FORMAT.format(equity.times[i])}: strategy ${Paper.money(equity.values[i])}, holding ${Paper.money(hold.values.getOrElse(i) { 0.0 })}",
    )
}

fun equityRangeChange(state: MutableState<String>, range: String): Any { state.value = range; return Unit }

fun equityIndexChange(state: MutableState<Int?>, index: Int?): Any { state.value = index; return Unit }

private val METRIC_CHARTS = listOf("Return", "Drawdown")

/** The metrics of the curve and trades, and the return or drawdown curve. */
@Suppress("UNCHECKED_CAST")
@Composable
private fun MetricsPanel(s: PaperStrategy, trades: List<PaperTrade>) {
    val look = appTheme()
    val metric = remember(s.id) { mutableStateOf("Return") }
    val measurer = rememberTextMeasurer()
    // Equity points are read as [time, value]: index 0 is the time and index 1 the value.
    val values = s.equity.map { it[1] }
    val m = Paper.metrics(values, s.hold.map { it[1] }, trades)
    SectionTitle("Metrics")
    ShowLambda(DsExtraPaperFn(m.keys.toList(), m.map { (k, v) -> metricText(k, v) }, 0, m.size, Modifier, 1f, 0, 0, 1))
    SegmentTabs(METRIC_CHARTS, METRIC_CHARTS.indexOf(metric.value), { fn0<Any>(LabelledActionRouter(metric, 9, METRIC_CHARTS[it]))() })
    // Below two values there is no curve; this also keeps max, min and first off an empty list.
    if (values.size < 2) return
    // Return is the change from the first value in percent: a first value of 100,000 and a value
    // of 95,000 give -5.
    val curve = if (metric.value == "Drawdown") Paper.drawdowns(values) else values.map { (it / values.first() - 1) * 100 }
    val labels = listOf(Paper.pct(curve.max()), Paper.pct(curve.min()))
    val style = TextStyle(color = look.inkMuted, fontSize = look.type.caption.fontSize)
    // Each trade marks the first curve point at or after its time; indexOfFirst's -1 is clamped to
    // 0.
    val markers = s.equity.map { it[0].toLong() }.let { times -> trades.map { t -> times.indexOfFirst { it >= t.time }.coerceAtLeast(0) } }
    Box(
        Modifier.fillMaxWidth().height(120.dp)
            .drawBehind(DsPaperCallback(curve, 0, curve.size, 1f, curve.size, measurer, style, null, markers, labels, metric.value) as DrawScope.() -> Unit),
    )
}

/** A metric's value as the panel shows it. */
internal fun metricText(key: String, v: Double): String = when {
    // A NaN metric shows as a dash, whatever its key.
    v.isNaN() -> "–"
    key == "Trades" -> v.roundToInt().toString()
    key == "Sharpe" -> String.format(Locale.US, "%.2f", v)
    // Win rate is already a percentage, so 56.7 shows as "57%".
    key == "Win rate" -> String.format(Locale.US, "%.0f%%", v)
    else -> Paper.pct(v)
}

fun selectMetric(state: MutableState<String>, metric: String): Any { state.value = metric; return Unit }

/** Tabs of the legs ("All" first); a tab filters the positions, trades and chart below. */
@Composable
private fun LegTabs(legs: List<PaperLeg>, leg: MutableState<PaperLeg?>) {
    val pick: (PaperLeg?) -> Unit = { leg.value = it }
    // "All" comes first, so leg k sits at tab k + 1.
    val labels = listOf("All") + legs.map { fn1Any<PaperLeg>(UiRouteFn(22))(it) as String }
    // legs.indexOf(null) is -1, so no leg marks tab 0. Tab i above 0 passes legs[i - 1] with pick.
    SegmentTabs(labels, legs.indexOf(leg.value) + 1, { i ->
        if (i == 0) fn0<Any>(ToolbarCallable(pick, 2))() else fn0<Any>(DispatchThunk(10, pick, legs[i - 1]))()
    })
}

@Suppress("UNCHECKED_CAST")
private fun <A> fn1Any(f: Any) = f as (A) -> Any

/**
 * Clears the leg, which LegTabs shows as All.
 */
fun selectTab(callback: (PaperLeg?) -> Unit): Any = callback(null)
fun onLegClick(callback: (PaperLeg?) -> Unit, leg: PaperLeg): Any = callback(leg)

/** Each leg's profit as a bar (realized and open); a tap on a bar reads it. */
@Suppress("UNCHECKED_CAST")
@Composable
private fun LegPnlPanel(pnl: List<Paper.LegPnl>, legs: List<PaperLeg>) {
    val look = appTheme()
    val selected = remember { mutableStateOf<Int?>(null) }
    val measurer = rememberTextMeasurer()
    val size = remember { mutableStateOf(IntSize.Zero) }
    SectionTitle("Profit by leg")
    if (pnl.isEmpty()) return
    val style = TextStyle(color = look.ink, fontSize = look.type.caption.fontSize)
    val labels = pnl.map { "${it.symbol} ${Paper.money(it.total)}" }
    // 28 dp per leg, so three legs give an 84 dp box.
    Box(
        Modifier.fillMaxWidth().height((28 * pnl.size).dp)
            .onSizeChanged(ActionFunction(15, size) as (IntSize) -> Unit)
            .pointerInput(pnl.size) {
                // A tap's y picks the row: height 252 px, 3 legs and y 100 give 100 / 252 × 3 =
                // 1.19, which is row 1. The clamp keeps the bottom edge on the last row.
                detectTapGestures { p -> fn1<Int?>(ActionFunction(7, selected))((p.y / size.value.height.coerceAtLeast(1) * pnl.size).toInt().coerceIn(0, pnl.lastIndex)) }
            }
            .semantics { contentDescription = labels.joinToString(", ") }
            .drawBehind(DsExtraPaperCallback(1f, 0, pnl.size, pnl.map { it.total }, measurer, style, labels) as DrawScope.() -> Unit),
    )
    selected.value?.let { i ->
        val p = pnl[i]
        // Reads legs[i] with pnl's index, so pnl must list the legs in the same order and no more
        // of them.
        val weight = fn1Any<Float>(UiRouteFn(11))(legs[i].weight.toFloat())
        HintText("${p.symbol} ($weight of the capital): realized ${Paper.money(p.realized)}, open ${Paper.money(p.open)}")
    }
}

fun onLegSelected(state: MutableState<Int?>, index: Int?): Any { state.value = index; return Unit }

/** A leg's price with the trades marked on it, over a zoom; its legend below. */
@Suppress("UNCHECKED_CAST")
@Composable
private fun TradesChartPanel(s: PaperStrategy, trades: List<PaperTrade>, leg: PaperLeg?, symbol: MutableState<String>, highlight: MutableIntState) {
    val symbols = s.legs.map { it.symbol }
    val menu = remember { mutableIntStateOf(0) }
    // 0 shows every mark; otherwise this is the window in days.
    val days = remember { mutableIntStateOf(0) }
    val rangeLabel = remember { mutableStateOf("All") }
    val zoom = remember { mutableStateOf(1f) }
    // Picking a leg tab moves the chart to that leg's symbol; going back to All (null) leaves the
    // symbol as it is.
    LaunchedEffect(leg) { if (leg != null) { symbol.value = leg.symbol; fn1<String>(MultiFunction(5, menu, highlight))(leg.symbol) } }
    // A RANGES label maps through the table; any other label such as "45D" has its D stripped,
    // giving 45; anything unreadable gives 0, which is all.
    val onRange: (String) -> Unit = { label -> rangeLabel.value = label; days.intValue = RANGES.firstOrNull { it.first == label }?.second ?: label.removeSuffix("D").toIntOrNull() ?: 0 }
    // A symbol without marks gives an empty series, which the check below stops at.
    val marks = PaperSeries.of(symbol.value, s.marks[symbol.value] ?: emptyList())
    SectionTitle("Trades on the chart")
    AppButton("Symbol: ${symbol.value}", fn0(MarketsPanelSupplier(4, menu)), variant = ThemeVariant.Tonal)
    if (menu.intValue == 1) symbols.forEach { sym -> AppButton(sym, fn0(SwitchCallable(sym, menu, symbol, 10)), variant = ThemeVariant.Ghost) }
    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
        RANGES.forEach { (label, _) ->
            AppButton(label, { fn1<String>(MultiRouter(onRange, label, rangeLabel, 5))(label) }, variant = if (rangeLabel.value == label) ThemeVariant.Tonal else ThemeVariant.Ghost)
        }
        AppButton("Reset", { fn0<Any>(ToolbarCallable(onRange, 3))(); fn0<Any>(DispatchThunk(11, highlight, days))() }, variant = ThemeVariant.Ghost)
    }
    // Under two marks there is nothing to chart.
    if (marks.times.size < 2) return
    val (from, to) = window(marks, days.intValue)
    // highlight indexes this list, the trades of the charted symbol in order.
    val shown = trades.filter { it.symbol == symbol.value }
    val plot = PaperPlot(symbol.value, listOf(marks), shown)
    // No highlight (-1), or an index past the list, gives time 0.
    val time = shown.getOrNull(highlight.intValue)?.time ?: 0L
    ShowLambda(DsExtraPaperPlotCallback(plot, time, Modifier.fillMaxWidth().height(160.dp), zoom.value, from, to, 0))
    // onValueChangeFinished gets the visible span, the window's points divided by zoom: 180 points
    // at zoom 4 give 45.
    Slider(zoom.value, ActionFunction(16, zoom) as (Float) -> Unit, valueRange = 1f..8f, onValueChangeFinished = {
        fn1<Int?>(MultiFunction(6, onRange, rangeLabel))(((to - from) / zoom.value).roundToInt())
    })
    ShowLambda(DsExtraPaperPlotCallback(plot, time, Modifier, zoom.value, from, to, 1))
    if (shown.isNotEmpty()) Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
        shown.forEachIndexed { i, t ->
            AppButton("${t.side} ${DAY_FORMAT.format(t.time)}", { highlight.intValue = if (highlight.intValue == i) -1 else i }, variant = if (highlight.intValue == i) ThemeVariant.Tonal else ThemeVariant.Ghost)
        }
    }
}

/** The chart's symbol menu chose [value]. */
fun selectSymbol(symbol: MutableState<String>, menu: MutableIntState, value: String): Any {
    symbol.value = value
    // Picking a symbol also shuts the menu.
    menu.intValue = 0
    return Unit
}

/** Another symbol is charted: the menu shuts and no trade stays marked. */
fun onSymbolSelected(menu: MutableIntState, highlight: MutableIntState, symbol: String): Any {
    menu.intValue = 0
    // The old highlight indexes the old symbol's trades, so it is cleared.
    highlight.intValue = -1
    return Unit
}

/** A zoom of [days] days (all for null) was chosen. */
fun onRangeSelected(callback: (String) -> Unit, range: MutableState<String>, days: Int?): Any {
    // Zero, negative or null days read as "All"; 45 becomes "45D", which the range parsing in
    // TradesChartPanel reads back as 45.
    range.value = if (days == null || days <= 0) "All" else "${days}D"
    callback(range.value)
    return Unit
}

/** A range chip [range] was pressed. */
fun selectRange(callback: (String) -> Unit, range: String, state: MutableState<String>, text: String): Any {
    // Stores range but passes text on; the two need not match.
    state.value = range
    callback(text)
    return Unit
}

/**
 * Passes "All", which the range parsing maps to 0 days.
 */
fun resetRange(callback: (String) -> Unit): Any = callback("All")

/** Opens or shuts the symbol menu. */
fun onTradesChartAction(menu: MutableIntState): Any { menu.intValue = 1 - menu.intValue; return Unit }

/** Resets the chart: no trade marked, all days. */
fun onTradesChartAction(highlight: MutableIntState, days: MutableIntState): Any {
    highlight.intValue = -1
    // 0 days is the whole series.
    days.intValue = 0
    return Unit
}

private val TRADE_FILTERS = listOf("All", "Buys", "Sells", "Wins", "Losses")

/** The trades, filtered by kind and symbol, newest first; a trade opens to its details and [onShow] marks it on the chart. */
@Composable
private fun TradesPanel(trades: List<PaperTrade>, onShow: (PaperTrade) -> Unit) {
    val filter = remember { mutableStateOf("All") }
    val query = remember { mutableStateOf("") }
    // Holds the id of the one open trade, or null.
    val expanded = remember { mutableStateOf<String?>(null) }
    SectionTitle("Trades")
    SegmentTabs(TRADE_FILTERS, TRADE_FILTERS.indexOf(filter.value), { fn0<Any>(LabelledActionRouter(filter, 10, TRADE_FILTERS[it]))() })
    Field("Search a symbol", query, ActionFunction(11, query))
    val shown = Paper.filterTrades(trades, filter.value, query.value)
    if (shown.isEmpty()) HintText("No trades.")
    val toggle: (PaperTrade) -> Unit = { t -> fn0<Any>(SwitchCallable(t, { onShow(t) }, expanded, 15))() }
    // asReversed is a reversed view, not a copy, and i counts in that order, so striping starts
    // from the first row shown.
    shown.asReversed().forEachIndexed { i, t ->
        ShowLambda(TripleRouter(t, DispatchThunk(12, toggle, t), i, 4))
        // Only the trade whose id is in expanded shows its details, so at most one is open.
        if (expanded.value == t.id) ShowLambda(TradeContent(t, true, { toggle(t) }, 0))
    }
}

fun tradesFilterChange(state: MutableState<String>, text: String): Any { state.value = text; return Unit }

fun selectFilter(state: MutableState<String>, filter: String): Any { state.value = filter; return Unit }

fun tradesPanelTradeClick(callback: (PaperTrade) -> Unit, trade: PaperTrade): Any = callback(trade)

/** A trade was pressed: it opens, or shuts when open; [onChange] hears of it. */
fun onTradeClick(trade: PaperTrade, onChange: () -> Unit, open: MutableState<String?>): Any {
    // Pressing the open trade shuts it, and pressing another opens that one instead; onChange runs
    // either way.
    open.value = if (open.value == trade.id) null else trade.id
    onChange()
    return Unit
}

/** A trade's line; pressing it calls [onClick]. */
@Composable
fun tradeRow(trade: PaperTrade, onClick: () -> Unit, index: Int): Any {
    val look = appTheme()
    // Each row builds its own day formatter for the line.
    val line = fn1Any<PaperTrade>(PaperBuilderFunction(1, SimpleDateFormat("d MMM yyyy", Locale.US)))(trade) as String
    Text(
        line,
        Modifier.fillMaxWidth().background(if (index % 2 == 0) look.raisedSurface else Color.Transparent).pressable(onClick).padding(Spacing.sm),
        color = if (trade.side == "sell") pctColor(trade.pnl) else look.ink,
        style = look.type.small.merge(tabularFigures()),
    )
    return Unit
}

/** An open trade's details ([expanded]), with Hide ([onToggle]). */
@Composable
fun tradeRowContent(trade: PaperTrade, expanded: Boolean, onToggle: () -> Unit, flags: Int): Any {
    // A collapsed trade draws nothing.
    if (!expanded) return Unit
    Row(Modifier.fillMaxWidth().padding(start = Spacing.md), verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
        // Shows quantity × price and their product, formatted by Paper.money: 10 × 250 gives
        // 2,500.
        HintText("Trade ${trade.id}: ${Paper.num(trade.qty)} × ${Paper.num(trade.price)} = ${Paper.money(trade.qty * trade.price)}; marked on the chart above.", Modifier.weight(1f))
        AppButton("Hide", onToggle, variant = ThemeVariant.Ghost)
    }
    return Unit
}

/** The go-live dialog: the capital, then the strategy's name typed to confirm. */
@Suppress("UNCHECKED_CAST")
@Composable
private fun GoLiveDialog(s: PaperStrategy, dialog: MutableState<String?>, toaster: Toaster, open: MutableState<String?>, reload: MutableIntState) {
    val typed = remember { mutableStateOf("") }
    // Whole capitals drop the ".0": 50000.0 shows as "50000", while 1234.5 stays "1234.5".
    val capital = remember { mutableStateOf(if (s.capital % 1.0 == 0.0) s.capital.toLong().toString() else s.capital.toString()) }
    val submit = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }
    val keyboard = LocalSoftwareKeyboardController.current
    // Runs when submit turns true. Setting it back to false at the end restarts the effect, which
    // returns early, so the next confirm can trigger it again.
    LaunchedEffect(submit.value) {
        if (!submit.value) return@LaunchedEffect
        // An unreadable capital is sent as 0.0; the typed name is sent along with it.
        runCatching { withContext(Dispatchers.IO) { Paper.goLive(s.id, capital.value.toDoubleOrNull() ?: 0.0, typed.value) } }
            .onSuccess { made -> fn0<Any>(StateLambda(dialog, typed, 9))(); fn0<Any>(DispatchLambda(toaster, made, open, reload))() }
            .onFailure { message.value = it.message }
        submit.value = false
    }
    DsConfirm(
        "Take ${s.name} live",
        "Live orders trade real money from the capital below. Type the strategy's name to confirm.",
        s.name, "Go live now", typed, ActionFunction(5, typed), SwitchCallable(submit, keyboard, toaster), StateLambda(dialog, typed, 9), message.value,
    ) {
        Field("Capital", capital, ActionFunction(4, capital))
    }
}

/**
 * Keeps digits and dots, the same filter as setNewCapital.
 */
fun onValueChange(state: MutableState<String>, text: String): Any { state.value = text.filter { it.isDigit() || it == '.' }; return Unit }
fun onConfirmTextChange(state: MutableState<String>, text: String): Any { state.value = text; return Unit }

/** Go live: refused while live is blocked (the kill switch, or Keel Money has taken over). */
fun confirm(submit: MutableState<Boolean>, keyboard: SoftwareKeyboardController?, toaster: Toaster): Any {
    // The keyboard is hidden first, whether or not live is blocked.
    keyboard?.hide()
    // submit is only set when live is not blocked, so no request starts while it is.
    if (Handover.liveBlocked) toaster.show(Paper.LIVE_BLOCKED) else submit.value = true
    return Unit
}

/** The kill dialog: the strategy's name typed to confirm. */
@Composable
private fun KillDialog(s: PaperStrategy, dialog: MutableState<String?>, toaster: Toaster, open: MutableState<String?>, reload: MutableIntState) {
    val typed = remember { mutableStateOf("") }
    val submit = remember { mutableStateOf(false) }
    // Holds what the kill returned, typed Any, until the effect below acts on it.
    val result = remember { mutableStateOf<Any?>(null) }
    val message = remember { mutableStateOf<String?>(null) }
    // Follows the go-live pattern: a true submit fires one request, and the reset to false lets it
    // fire again.
    LaunchedEffect(submit.value) {
        if (!submit.value) return@LaunchedEffect
        runCatching { withContext(Dispatchers.IO) { Paper.kill(s.id, typed.value) } }
            .onSuccess { made -> fn0<Any>(SwitchCallable(made, typed, result, 12))() }
            .onFailure { message.value = it.message }
        submit.value = false
    }
    // Reacts to a kill result; the as? check skips null and anything that is not a PaperStrategy.
    LaunchedEffect(result.value) {
        val made = result.value as? PaperStrategy ?: return@LaunchedEffect
        fn1<Any?>(ActionFunction(14, result))(null)
        dialog.value = null
        fn0<Any>(DispatchLambda(toaster, made, open, reload))()
    }
    DsConfirm(
        "Kill ${s.name}",
        "It stops trading and its positions are sold at the server's prices. Type the strategy's name to confirm.",
        s.name, "Kill now", typed, ActionFunction(6, typed), OwnerActionRouter(28, submit), OwnerActionRouter(29, dialog), message.value,
    ) {}
}

fun killDialogConfirm(submit: MutableState<Boolean>): Any { submit.value = true; return Unit }
fun cancel(dialog: MutableState<String?>): Any { dialog.value = null; return Unit }

/** Go live (kind 0) opens its dialog unless live is blocked; it needs an open strategy. */
fun openGoLiveDialog(toaster: Toaster, dialog: MutableState<String?>, open: MutableState<String?>): Any {
    // Order matters: with no open strategy the toast asks for one before any block is checked.
    when {
        open.value == null -> toaster.show("Open a strategy first")
        Handover.liveBlocked -> toaster.show(Paper.LIVE_BLOCKED)
        else -> dialog.value = "live"
    }
    return Unit
}

/** Kill (kind 1) opens its dialog; killing is never blocked. */
fun openKillDialog(toaster: Toaster, dialog: MutableState<String?>, open: MutableState<String?>): Any {
    // Only an open strategy is needed; Handover.liveBlocked is not checked here.
    if (open.value == null) toaster.show("Open a strategy first") else dialog.value = "kill"
    return Unit
}
