/*
 * Builds the Plot tab in Compose: a list of stored dashboards, an open dashboard whose panels each
 * read a source through PlotEngine on the IO dispatcher and draw one of the kinds in PLOT_KINDS,
 * and side cards for editing panels and sources, dashboard JSON, the engine's logs and funding
 * rates. PlotHome owns the tab's MutableState values and passes them down, often wrapped in router
 * objects that fn casts to function types. The plain top-level functions make the state changes,
 * and most of them write through PlotStore or MarketsStore before setting the state, so the next
 * read from the store agrees with the screen. The functions ending in Restart draw one part and
 * return Unit as Any; Java callbacks such as PlotLogsFn choose between them by a kind number. A
 * live stream bumps a tick that re-keys every panel's read, and a shared (from, to) window reaches
 * the charts through LocalPlotWindow.
 */
package `fun`.harshit.studymarkets.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color as AndroidColor
import android.webkit.WebView
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.ui.AppButton
import app.ui.AppCard
import app.ui.LoadingSkeleton
import app.ui.HintText
import app.ui.SSwitch
import app.ui.ScreenRouteLambda
import app.ui.SectionTitle
import app.ui.SheetController
import app.ui.Spacing
import app.ui.ThemeVariant
import app.ui.ToggleChip
import app.ui.Toaster
import app.ui.appTheme
import app.ui.rememberToaster
import app.ui.screenSize
import app.ui.tabularFigures
import `fun`.harshit.studymarkets.MarketsStore
import `fun`.harshit.studymarkets.data.PDash
import `fun`.harshit.studymarkets.data.PData
import `fun`.harshit.studymarkets.data.PDs
import `fun`.harshit.studymarkets.data.PLine
import `fun`.harshit.studymarkets.data.PLogs
import `fun`.harshit.studymarkets.data.PPanel
import `fun`.harshit.studymarkets.data.PSeries
import `fun`.harshit.studymarkets.data.PTable
import `fun`.harshit.studymarkets.data.PlotEngine
import `fun`.harshit.studymarkets.data.MarketsToolsMapper
import `fun`.harshit.studymarkets.data.PlotStore
import `fun`.harshit.studymarkets.data.PlotStreams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** The visualisations a panel can be, with what each reads. */
val PLOT_KINDS = linkedMapOf(
    "line" to "Line: x against each y column, one line per series value.",
    "curve" to "Curve: one line smoothed, with its change and statistics.",
    "bars" to "Bars: the label (or group) against y.",
    "stacked" to "Stacked bars: x against y, stacked by series (or by y columns).",
    "gauge" to "Gauge: the last y on a half circle.",
    "meter" to "Meter: the last y on a straight scale.",
    "ring" to "Rings: up to five labelled values against max.",
    "donut" to "Donut: the labelled values as shares.",
    "funnel" to "Funnel: the labelled values as stages.",
    "waterfall" to "Waterfall: the labelled values as steps to a total.",
    "treemap" to "Treemap: the labelled values as tiles.",
    "stats" to "Stats: the first line's last value, change, range and spread.",
    "list" to "List: the labelled values ranked.",
    "table" to "Table: the rows after filter, sort and limit.",
    "logs" to "Logs: a log source's entries.",
    "web" to "Web page: the rows as a page, or an .html file as it is.",
)

/** The options of each kind, as key=value picks. */
val PLOT_OPTIONS = mapOf(
    "bars" to listOf("orientation=vertical", "orientation=horizontal", "agg=sum", "agg=avg", "agg=count", "agg=max"),
    "line" to listOf("table=show", "table=hide"),
    "curve" to listOf("table=show", "table=hide"),
).withDefault { listOf("agg=sum", "agg=avg", "agg=count", "agg=last") }

/** The live values of the tab's sliders, by key, while they move. */
val plotSliders = mutableStateMapOf<String, Float>()

/** The Plot tab: MarketsHome shows it as one item, through its restart lambda. */
fun plotItems(scope: LazyListScope) {
    // The fixed key "plot" lets the lazy list keep this item's remembered state when items around
    // it change.
    scope.item(key = "plot") { ShowLambda(ScreenRouteLambda(0, 13)) }
}

/** ScreenRouteLambda's restart of the Plot tab. */
@Composable
fun recomposePlot(changed: Int): Any {
    // PlotHome holds all the tab's state, so recomposing from this entry point redraws the whole
    // tab.
    PlotHome()
    return Unit
}

/**
 * The cast is unchecked because the type is erased. A value of the wrong function type does not
 * fail here; it throws ClassCastException where the result is first used as that function type.
 */
@Suppress("UNCHECKED_CAST")
private fun <T> fn(f: Any) = f as T

/** A text field with its label, as the tab's forms use. */
@Composable
fun PlotField(label: String, value: String, onChange: (String) -> Unit, modifier: Modifier = Modifier, lines: Int = 1) {
    // With one line the field is single-line. With more it uses a monospace font and grows from
    // lines to twice that: lines = 4 gives a field of 4 to 8 lines, as the JSON sheet uses.
    OutlinedTextField(
        value, onChange, modifier.fillMaxWidth(), label = { Text(label) }, singleLine = lines == 1, minLines = lines, maxLines = if (lines == 1) 1 else lines * 2,
        textStyle = appTheme().type.body.let { if (lines > 1) it.copy(fontFamily = FontFamily.Monospace) else it },
    )
}

/**
 * The Plot tab: the toolbar, the dashboards (list, search, create, pin) or the open dashboard
 * with its panels, and the parts the menu opens: sources, JSON, logs, funding.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun PlotHome() {
    // MarketsStore is used as a shared object, not remembered, so every recomposition reads the
    // same store.
    val store = MarketsStore
    val context = LocalContext.current
    val toaster = rememberToaster()
    // Only setPinned below bumps this counter. It forces the dashes list to reload after a pin
    // change that leaves cur and renaming as they were.
    val version = remember { mutableIntStateOf(0) }
    val cur = remember { mutableStateOf<PDash?>(null) }
    val editing = remember { mutableStateOf<PPanel?>(null) }
    val editorOpen = remember { mutableStateOf(false) }
    val query = remember { mutableStateOf("") }
    val newName = remember { mutableStateOf("") }
    val dashName = remember { mutableStateOf("") }
    val renaming = remember { mutableStateOf<String?>(null) }
    val menu = remember { mutableStateOf(false) }
    val sourcesOpen = remember { mutableStateOf(false) }
    val logsOpen = remember { mutableStateOf(false) }
    val jsonOpen = remember { mutableStateOf(false) }
    val fundingOpen = remember { mutableStateOf(false) }
    // The stored flags are read once, when the state is first remembered. Later changes to the
    // stored values do not reach an open tab; only setLive and the period picker change these
    // states.
    val live = remember { mutableStateOf(store.kvGet("plot_live") == "true") }
    // "15 s" is the default when nothing is stored. The picker offers only "5 s", "15 s" and "60
    // s".
    val period = remember { mutableStateOf(store.kvGet("plot_period") ?: "15 s") }
    // Each live tick increments this. The value is passed as a key to the panel reads, the preview
    // and the logs view, so all of them read again on every tick.
    val tick = remember { mutableIntStateOf(0) }
    // The dashboards are read again from the store whenever the pin counter, the open dashboard or
    // the rename target changes. Between those changes the same list is reused.
    val dashes = remember(version.intValue, cur.value, renaming.value) { PlotStore.dashes(store) }
    val open = fn<(PDash) -> Unit>(TripleStringRouter(cur, editing, query, 1))
    val pick: (PDash) -> Unit = { x -> fn<() -> Unit>(DispatchLambda(x, menu, query, cur, 13))() }
    // The open dashboard is read once into d, so the whole composition below sees one value even
    // if cur changes while it runs.
    val d = cur.value
    DisposableEffect(d?.id, live.value, period.value) {
        // Only the digits of the period are parsed: "60 s" gives 60 and "5 s" gives 5. Text
        // without digits falls back to 15 seconds.
        val seconds = period.value.filter { it.isDigit() }.toLongOrNull() ?: 15
        // A stream runs only while Live is on and a dashboard is open. Each firing bumps tick,
        // which makes every visible panel read its source again.
        val stream = if (live.value && d != null) PlotStreams.every(seconds) { tick.intValue++ } else null
        // The effect is keyed on the dashboard id, the live flag and the period. Any change
        // disposes it first, cancelling the old stream before a new one starts, so two streams
        // never run for the same tab.
        onDispose { stream?.cancel(false) }
    }
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(Spacing.sm)) {
        // The router code is chosen from the current menu flag, so the same button gets a
        // different action depending on whether the menu is open.
        PlotToolbar(dashes, d, pick, live.value, period, fn(OwnerActionRouter(if (menu.value) 19 else 18, menu)), fn(StateLambda(newName, cur, 5)))
        if (menu.value) FlowRow(horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
            val close = fn<() -> Unit>(OwnerActionRouter(19, menu))
            @Composable
            fun item(label: String, action: () -> Unit) = ShowLambda(TripleRouter(label, { action(); close() }, 0, 3))
            // Sources, Rename and Delete act on the open dashboard, so they are offered only when
            // one is open. Logs, JSON, Funding and the Live switch are always offered.
            if (d != null) {
                item("Sources", fn(OwnerActionRouter(16, sourcesOpen)))
                item("Rename") { renaming.value = d.id; dashName.value = d.name }
                item("Delete", fn(DispatchLambda(context, toaster, d, cur, 9)))
            }
            item("Logs", fn(OwnerActionRouter(17, logsOpen)))
            item("JSON") { jsonOpen.value = !jsonOpen.value }
            item("Funding") { fundingOpen.value = !fundingOpen.value }
            SSwitch("Live", live.value, fn(MultiFunction(2, store, live)), detail = "Re-read the sources every ${period.value}")
        }
        // The rename card needs both a rename target and an open dashboard. If the dashboard
        // closes while a rename is pending, the card hides but renaming keeps its value.
        if (renaming.value != null && d != null) AppCard {
            PlotField("Dashboard name", dashName.value, fn(StringRouter(17, dashName)))
            Row(horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
                // After the rename is written, the open dashboard is read back from the store by
                // id so the new name shows. If it is no longer stored, cur becomes null and the
                // tab falls back to the list.
                AppButton("Save name", { fn<(String) -> Unit>(MultiRouter(d, store, renaming, 4))(dashName.value); cur.value = PlotStore.dashes(store).firstOrNull { it.id == d.id } })
                AppButton("Cancel", { renaming.value = null }, variant = ThemeVariant.Ghost)
            }
        }
        // The JSON sheet gets the open dashboard (or null when none is open) and the open
        // callback, so an import both stores the dashboard and opens it.
        if (jsonOpen.value) JsonSheet(d, dashes, open, { jsonOpen.value = false })
        // The tick is passed as a key, so while Live is on the logs view re-reads the engine's log
        // on every tick.
        if (logsOpen.value) LogsView(tick.intValue) { logsOpen.value = false }
        if (fundingOpen.value) FundingCompare(store)
        if (d == null) {
            // The list shown depends on the search text; dashes.size is passed separately so the
            // list can tell "no dashboards at all" from "none match".
            val list = PlotStore.ordered(dashes, query.value)
            ShowLambda(
                PlotChartFn(
                    list, query.value, newName.value, newName.value.isNotBlank(), dashes.size,
                    fn(StringRouter(16, query)), fn(StateLambda(newName, cur, 4)), fn(StringRouter(18, newName)), fn(StateLambda(newName, cur, 5)),
                    open, fn(OwnerActionRouter(18, menu)), fn(OwnerActionRouter(17, logsOpen)), { jsonOpen.value = true }, { fundingOpen.value = true },
                    { query.value = "" }, fn<(PDash) -> Unit> { x: PDash -> fn<(Boolean) -> Unit>(MultiRouter(x, store, version, 3))(!x.pinned) }, 0, 0,
                ),
            )
        } else DashView(d, cur, editing, editorOpen, sourcesOpen, tick.intValue, toaster)
    }
}

/** The open dashboard: its panels' chips, the range and size controls, the editor, the sources and each panel. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun DashView(
    dash: PDash, cur: MutableState<PDash?>, editing: MutableState<PPanel?>, editorOpen: MutableState<Boolean>,
    sourcesOpen: MutableState<Boolean>, tick: Int, toaster: Toaster,
) {
    val store = MarketsStore
    // -1 means no panel is focused and every panel shows. The focus and the range states are keyed
    // by dashboard id, so opening another dashboard resets them.
    val focus = remember(dash.id) { mutableStateOf(-1) }
    val openPanel = remember(dash.id) { mutableStateOf<PPanel?>(null) }
    // from and to are fractions of each panel's points, from 0 to 1. They start at 0 and 1, which
    // shows every point.
    val from = remember(dash.id) { mutableFloatStateOf(0f) }
    val to = remember(dash.id) { mutableFloatStateOf(1f) }
    val zoom = remember(dash.id) { mutableFloatStateOf(1f) }
    // The source picker is not keyed by dashboard, so an open picker stays open across dashboard
    // changes until it is closed.
    val picker = remember { SheetController() }
    val look = appTheme()
    // The live slider value wins over the stored one, and the stored one over 1. While the Size
    // slider moves, the panels resize at once; after a restart the value saved on release is used.
    val scale = plotSliders["plot_scale"] ?: store.kvGet("plot_scale")?.toFloatOrNull() ?: 1f
    // A source without a name is refused with a toast and not stored, because sources are matched
    // and replaced by name.
    val saveSource: (PDs) -> Unit = { ds ->
        if (ds.name.isBlank()) toaster.show("Name the source first")
        else {
            // A source is replaced by name: the old one with that name is dropped and the new one
            // is appended. Editing the first of sources [a, b] therefore gives [b, a].
            val next = dash.copy(sources = dash.sources.filter { it.name != ds.name } + ds)
            PlotStore.put(store, next)
            cur.value = next
        }
    }
    val draft = editing.value
    // The draft state is keyed on the draft's id, so choosing another panel starts a fresh copy.
    // PPanel("") is only a placeholder while there is no draft.
    val p = remember(draft?.id) { mutableStateOf(draft ?: PPanel("")) }
    // The editor needs both the open flag and a draft. selectPanel clears the draft, so focusing a
    // chip also hides the editor.
    if (editorOpen.value && draft != null) {
        PanelEditor(dash, p, fn(MultiRouter(dash, editing, cur)), { editorOpen.value = false; editing.value = null }, picker)
    }
    // The sheet opens either from the menu or from the editor's Pick button. Picking a source
    // writes only the draft's source name; the dashboard is not saved until the panel is saved.
    // Closing clears both ways in.
    if (sourcesOpen.value || picker.isOpen) SourcesSheet(dash, picker, { ds -> p.value = p.value.copy(source = ds.name) }, saveSource) {
        sourcesOpen.value = false
        picker.close()
    }
    // A panel set by onOpenPanel shows large in the preview until it is closed. The tick is passed
    // so a live preview keeps reading.
    openPanel.value?.let { p -> PreviewDialog(dash, p, tick) { openPanel.value = null } }
    if (dash.panels.isEmpty()) HintText("No panels yet. Add a source (menu › Sources), then add a panel.")
    FlowRow(horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
        // A chip is drawn as selected when nothing is focused or when it is the focused panel, so
        // with no focus every chip looks selected.
        dash.panels.forEachIndexed { i, p ->
            ToggleChip(p.title.ifBlank { p.kind }, seriesColor(i), focus.value < 0 || focus.value == i, fn(PlotCallable(dash, i, focus, editing)))
        }
        // The order matters: the new draft is created first, then the editor is opened. The editor
        // appears only when both the flag and a draft are set.
        ShowLambda(TripleRouter("Add panel", { fn<() -> Unit>(StateLambda(editing, cur, 6))(); fn<() -> Unit>(OwnerActionRouter(20, editorOpen))() }, 0, 3))
    }
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
        // The caption shows the window's width as a whole percent: from 0.75 and to 1 gives "Range
        // 25%".
        Text("Range ${((to.floatValue - from.floatValue) * 100).toInt()}%", color = look.inkMuted, style = look.type.caption)
        // The slider's value is the window's width, not its position, limited to 5%–100% of the
        // points.
        Slider(to.floatValue - from.floatValue, fn<(Float) -> Unit>(MultiFunction(7, from, to)), Modifier.weight(1f), valueRange = 0.05f..1f)
        ShowLambda(TripleRouter("Zoom in", { fn<(Float) -> Unit>(MultiRouter(zoom, from, to, 9))(0.5f) }, 0, 3))
        ShowLambda(TripleRouter("Reset", fn<() -> Unit>(DispatchThunk(18, from, to)), 0, 3))
    }
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
        Text("Size", color = look.inkMuted, style = look.type.caption)
        Slider(scale, fn<(Float) -> Unit>(StringUnary("plot_scale", 3)), Modifier.weight(1f), valueRange = 0.7f..1.5f, onValueChangeFinished = { fn<(Float) -> Unit>(StringUnary("plot_scale", 4))(plotSliders["plot_scale"] ?: scale) })
    }
    // At 600dp or more the screen counts as wide, which allows two narrow panels side by side.
    val wide = screenSize().width >= 600.dp
    // Every panel in this subtree sees the same (from, to) window through the composition local,
    // so the range slider and the zoom act on all charts together.
    CompositionLocalProvider(LocalPlotWindow provides (from.floatValue to to.floatValue)) {
        FlowRow(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Spacing.sm), verticalArrangement = Arrangement.spacedBy(Spacing.md)) {
            dash.panels.forEachIndexed { i, p ->
                if (focus.value < 0 || focus.value == i) Box(Modifier.fillMaxWidth(if (wide && p.span < 2 && focus.value < 0) 0.48f else 1f)) {
                    renderPanel(dash, i, p, scale, tick, cur, editing, editorOpen, openPanel, toaster)
                }
            }
        }
    }
}

/** One panel: its card, and under it its actions: move up, wide or narrow, remove; a source to pick when it has none. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun renderPanel(
    dash: PDash, i: Int, panel: PPanel, scale: Float, tick: Int, cur: MutableState<PDash?>, editing: MutableState<PPanel?>,
    editorOpen: MutableState<Boolean>, openPanel: MutableState<PPanel?>, toaster: Toaster,
) {
    // The read runs on the IO dispatcher and starts again when the panel, the dashboard's sources,
    // the live tick or RefreshBus.tick changes. The last result stays shown until the new one
    // arrives.
    val data by produceState<PData?>(null, panel, dash.sources, tick, RefreshBus.tick) { value = withContext(Dispatchers.IO) { PlotEngine.read(dash, panel) } }
    val coords = remember { mutableStateOf<LayoutCoordinates?>(null) }
    val density = LocalDensity.current
    // Before the first layout the coordinates are null, and Int.MAX_VALUE makes the panel count as
    // not narrow. Below 320dp of measured width it is narrow.
    val narrow = (coords.value?.size?.width ?: Int.MAX_VALUE) < with(density) { 320.dp.roundToPx() }
    Column(Modifier.onGloballyPositioned(fn(ActionFunction(22, coords))), verticalArrangement = Arrangement.spacedBy(Spacing.xs)) {
        val d = data
        // The skeleton shows only until the first read finishes; later re-reads keep the previous
        // data on screen.
        if (d == null) LoadingSkeleton(card = true)
        else ShowLambda(
            PlotPanelFn(
                panel, d, if (narrow) scale * 0.85f else scale, fn<() -> Unit>(MarketsChartThunk(dash, toaster, panel, openPanel, i, 2)),
                { fn<() -> Unit>(DispatchThunk(5, panel, editing))(); fn<() -> Unit>(OwnerActionRouter(20, editorOpen))() }, 0, 0,
            ),
        )
        FlowRow(horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
            // The first panel cannot move up, so it gets no Move up action.
            if (i > 0) ShowLambda(TripleRouter("Move up", fn<() -> Unit>(PlotPanelCallable(dash, cur, i, 0)), 0, 3))
            // The button flips the span: a panel with span below 2 becomes 2 and is labelled Wide;
            // a span-2 panel becomes 1 and is labelled Narrow.
            ShowLambda(TripleRouter(if (panel.span < 2) "Wide" else "Narrow", fn<() -> Unit>(PlotCallable(dash, i, panel.copy(span = if (panel.span < 2) 2 else 1), cur, 2)), 0, 3))
            ShowLambda(TripleRouter("Remove", fn<() -> Unit>(PlotPanelCallable(dash, cur, i, 1)), 0, 3))
            // When the read failed, each of the dashboard's other sources is offered as a quick
            // replacement; the source the panel already names is left out.
            if (d?.error != null) dash.sources.filter { it.name != panel.source }.forEach { ds ->
                ShowLambda(TripleRouter("Use ${ds.name}", fn<() -> Unit>(PlotCallable(ds.name, i, panel, cur, 1)), 0, 3))
            }
        }
    }
}

/** The card of a panel: its title and subtitle (filled from its values), its menu, its body, and its data when asked. */
@Composable
fun panelCardRestart(panel: PPanel, data: PData, scale: Float, onOpen: () -> Unit, onEdit: () -> Unit, changed: Int): Any {
    // menu and stage are remembered per card. Stage 0 shows nothing extra, 1 shows the read
    // summary and 2 shows the raw data.
    val menu = remember { mutableStateOf(false) }
    val stage = remember { mutableIntStateOf(0) }
    val grow = appear(panel.id)
    // The panel's variables are computed from this reading, so a title such as one that
    // PlotEngine.fill expands follows the latest data.
    val vars = PlotEngine.vars(panel, data)
    AppCard(Modifier.graphicsLayer(fn<GraphicsLayerScope.() -> Unit>(StatsMapper(grow, 3))), onClick = fn(MarketsPanelSupplier(2, stage))) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // A blank title falls back to the kind's description up to its colon, so a
                // "stacked" panel is titled "Stacked bars". An unknown kind shows its own name.
                ShowLambda(PlotStringFn(PlotEngine.fill(panel.title.ifBlank { PLOT_KINDS[panel.kind]?.substringBefore(':') ?: panel.kind }, vars), scale, 0, 0))
                if (panel.subtitle.isNotBlank()) ShowLambda(PlotStringFn(PlotEngine.fill(panel.subtitle, vars), scale, 0, 1))
            }
            TextButton(fn(OwnerActionRouter(21, menu))) { Text(if (menu.value) "Less" else "More") }
        }
        if (menu.value) Row(horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
            ShowLambda(TripleRouter("Open", { onOpen(); menu.value = false }, 0, 3))
            ShowLambda(TripleRouter("Edit", { onEdit(); menu.value = false }, 0, 3))
            ShowLambda(TripleRouter("Data", { fn<() -> Unit>(MarketsPanelSupplier(1, stage))(); menu.value = false }, 0, 3))
        }
        ShowLambda(PlotPanelFn(panel, data, scale, onOpen, onEdit, 0, 1))
        // The read time is formatted as HH:mm:ss in the US locale from data.time, passed to
        // java.util.Date as epoch milliseconds.
        if (stage.intValue == 1) HintText("${data.table.rows.size} rows · ${data.lines.size} lines · read ${java.text.SimpleDateFormat("HH:mm:ss", java.util.Locale.US).format(java.util.Date(data.time))}")
        if (stage.intValue == 2) Column {
            // The raw text is cut to 16 lines with an ellipsis, so a large reading does not
            // stretch the card.
            Text(PlotEngine.raw(data), color = appTheme().ink, style = appTheme().type.caption.copy(fontFamily = FontFamily.Monospace), maxLines = 16, overflow = TextOverflow.Ellipsis)
            ShowLambda(TripleRouter("Hide data", fn<() -> Unit>(MarketsPanelSupplier(3, stage)), 0, 3))
        }
    }
    return Unit
}

/** The card's appearance: it fades and grows in as [holder] runs to 1. */
fun updatePanelCard(holder: State<Float>, scope: GraphicsLayerScope): Any {
    // The scale runs from 0.96 to 1 with the value: 0 gives 0.96 and invisible, 0.5 gives 0.98 at
    // half alpha, 1 gives full size and alpha.
    scope.alpha = holder.value
    scope.scaleX = 0.96f + 0.04f * holder.value
    // X and Y use the same factor, so the card grows without stretching.
    scope.scaleY = scope.scaleX
    return Unit
}

/** "Data" in the card's menu: shows the raw data. */
fun onPanelCardAction(state: MutableIntState): Any { state.intValue = 2; return Unit }

/** A tap on the card: shows how much it read and when, or hides that again. */
fun onPanelCardClick(state: MutableIntState): Any { state.intValue = if (state.intValue == 1) 0 else 1; return Unit }

/** Hides the raw data. */
fun onPanelCardDismiss(state: MutableIntState): Any { state.intValue = 0; return Unit }

/**
 * Flips the flag, so the same action both opens and closes.
 */
fun toggleMenu(state: MutableState<Boolean>): Any { state.value = !state.value; return Unit }

/** What a panel shows: the reading's error, or its visualisation. */
@Composable
fun panelBodyRestart(panel: PPanel, data: PData, scale: Float, onOpen: () -> Unit, onEdit: () -> Unit, changed: Int): Any {
    val look = appTheme()
    // A failed read shows the error and an Edit panel action. The return ends the whole function,
    // so neither a chart nor the empty-rows hint is drawn.
    data.error?.let { e ->
        Text("Could not read the source: $e", color = look.down, style = look.type.small)
        ShowLambda(TripleRouter("Edit panel", onEdit, 0, 3))
        return Unit
    }
    // The gauge and meter are labelled with the first line's name, or with the panel's y key when
    // there are no lines.
    val name = data.lines.firstOrNull()?.name ?: panel.y
    when (panel.kind) {
        "line" -> vizLine(panel, data, scale)
        "curve" -> vizCurve(panel, data, scale)
        "bars" -> vizBars(panel, data, scale)
        "stacked" -> vizStacked(panel, data, scale)
        "gauge", "meter" -> ShowLambda(PlotDataBinder(data, name, data.lines.firstOrNull()?.ys?.lastOrNull(), scale, 0, if (panel.kind == "gauge") 0 else 1))
        "ring" -> vizRing(panel, data, scale)
        "donut" -> vizDonut(panel, data, scale)
        "funnel" -> vizFunnel(panel, data, scale)
        "waterfall" -> vizWaterfall(panel, data, scale)
        "treemap" -> vizTreemap(panel, data, scale)
        "stats" -> vizStats(panel, data, scale)
        "list" -> ShowLambda(if (scale == 1f) PlotVizBinder(data, panel.y, data.pairs, 0, 0) else VizListBinder(data, panel.y, data.pairs, scale, 0, 0))
        "logs" -> data.logs?.let { logs ->
            ShowLambda(PlotLogsFn(logs, 0, 1))
            // Kind 1 of PlotLogsFn draws the header counts and kind 0 the entries, so the header
            // comes first. A reading without logs shows a hint instead.
            ShowLambda(PlotLogsFn(logs, 0, 0))
        } ?: HintText("The source is not a log.")
        "web" -> WebPanel(panel, data, scale)
        else -> ShowLambda(PlotTableFn(data.table, panel.title, 0, 2))
    }
    // A logs panel is left out because its entries are checked separately. Every other kind with
    // no rows gets the hint under its visualisation.
    if (data.table.rows.isEmpty() && panel.kind != "logs") HintText("No rows: check the filter and the keys.")
    return Unit
}

/** The web page panel: an .html source as it is, else the rows as a table page. */
@Composable
private fun WebPanel(panel: PPanel, data: PData, scale: Float) {
    // The page is built once per reading: a header row of the column names and one row per table
    // row.
    val html = remember(data) {
        // The ampersand is replaced first; otherwise the "&" of "&lt;" would be escaped again.
        // "a<b&c" becomes "a&lt;b&amp;c".
        fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        "<html><body style='font-family:sans-serif;font-size:13px'><table>" +
            "<tr>" + data.table.cols.joinToString("") { "<th align=left>${esc(it)}</th>" } + "</tr>" +
            data.table.rows.joinToString("") { r -> "<tr>" + r.joinToString("") { "<td>${esc(it)}</td>" } + "</tr>" } + "</table></body></html>"
    }
    // The view's height follows the panel size: scale 1.3 gives 260dp.
    AndroidView(fn<(Context) -> WebView>(StringUnary(html, 5)), Modifier.fillMaxWidth().height(200.dp * scale), fn<(WebView) -> Unit>(UiRouteFn(18)))
}

/** The web panel's view: a WebView that shows [text] (HTML). */
fun newWebView(context: Context, text: String): Any = WebView(context).apply {
    // Settings are applied before loading, so the page never loads with the default settings.
    configureWebView(this)
    // There is no base URL, so relative links and resources in the page have nothing to resolve
    // against.
    loadDataWithBaseURL(null, text, "text/html", "utf-8", null)
}

/** The web panel shows data, not the web: no scripts, no file or content access, a clear background. */
fun configureWebView(view: WebView): Any {
    // Scripts off and no file or content access, so the page can only show markup.
    view.settings.javaScriptEnabled = false
    view.settings.allowFileAccess = false
    view.settings.allowContentAccess = false
    // Pinch zoom works without the on-screen zoom buttons.
    view.settings.builtInZoomControls = true
    view.settings.displayZoomControls = false
    // A transparent background lets the card's colour show through the page.
    view.setBackgroundColor(AndroidColor.TRANSPARENT)
    return Unit
}

/** The card's title. */
@Composable
fun labelTextRestart(text: String, size: Float, changed: Int): Any {
    // The theme's title size is multiplied by the panel size: at size 0.85 the title is 85% of its
    // usual size.
    Text(text, color = appTheme().ink, style = appTheme().type.title.let { it.copy(fontSize = it.fontSize * size) }, maxLines = 2, overflow = TextOverflow.Ellipsis)
    return Unit
}

/** The card's subtitle. */
@Composable
fun captionTextRestart(text: String, size: Float, changed: Int): Any {
    Text(text, color = appTheme().inkMuted, style = appTheme().type.small.let { it.copy(fontSize = it.fontSize * size) }, maxLines = 2, overflow = TextOverflow.Ellipsis)
    return Unit
}

/** A section's title. */
@Composable
fun titledBlockRestart(title: String, changed: Int, default: Int): Any {
    SectionTitle(title)
    return Unit
}

/** A small pressable chip. */
@Composable
fun actionChip(label: String, onClick: () -> Unit, changed: Int): Any {
    // Tonal is the look the tab uses for its small actions.
    AppButton(label, onClick, variant = ThemeVariant.Tonal)
    return Unit
}

/**
 * The toolbar: the dashboard picker (every dashboard, and back to the list), the refresh option
 * picker and the menu.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun PlotToolbar(dashes: List<PDash>, cur: PDash?, onPick: (PDash) -> Unit, live: Boolean, period: MutableState<String>, onMenu: () -> Unit, onList: () -> Unit) {
    // The dashboard list and the period picker are separate flags, so both can be open at once.
    val dashMenu = remember { mutableStateOf(false) }
    val picker = remember { mutableStateOf(false) }
    val setMenu: (Boolean) -> Unit = { dashMenu.value = it }
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
        // The label is the open dashboard's name, or "Dashboards" when none is open; the router
        // code changes with whether the list is open.
        AppButton(cur?.name ?: "Dashboards", fn(ToolbarCallable(setMenu, if (dashMenu.value) 1 else 0)), Modifier.weight(1f), ThemeVariant.Tonal)
        AppButton(fn<(String) -> String>(ChartFunction("Refresh", live))(period.value), fn(OwnerActionRouter(if (picker.value) 23 else 22, picker)), variant = ThemeVariant.Ghost)
        AppButton("Menu", onMenu, variant = ThemeVariant.Ghost)
    }
    if (dashMenu.value) AppCard {
        // "All dashboards" is offered only when a dashboard is open. It goes back to the list and
        // closes this menu.
        if (cur != null) Text("All dashboards", Modifier.fillMaxWidth().clickable { onList(); setMenu(false) }.padding(Spacing.sm), color = appTheme().accent)
        dashes.forEach { d ->
            Text(MarketsToolsMapper(15).invoke(d.name to d.panels.size) as String, Modifier.fillMaxWidth().clickable { fn<() -> Unit>(DispatchThunk(6, onPick, d))(); fn<() -> Unit>(ToolbarCallable(setMenu, 1))() }.padding(Spacing.sm), color = appTheme().ink)
        }
        // The hint shows only when the store holds no dashboards.
        if (dashes.isEmpty()) HintText("No dashboards yet")
    }
    if (picker.value) FlowRow(horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
        val close = fn<() -> Unit>(OwnerActionRouter(23, picker))
        // A chosen period is stored at once under "plot_period", which PlotHome reads on its next
        // start.
        val choose: (String) -> Unit = { p -> period.value = p; MarketsStore.kvPut("plot_period", p) }
        // Only these three periods are offered, and the chip matching the current period shows as
        // selected.
        listOf("5 s", "15 s", "60 s").forEach { p -> ToggleChip("Every $p", appTheme().accent, p == period.value, { fn<(String) -> Unit>(MultiFunction(3, close, choose))(p) }) }
    }
}

/**
 * These helpers each set one flag or call one callback and return Unit, the shape the callback
 * objects use.
 */
fun openToolbarMenu(onMenu: (Boolean) -> Unit): Any { onMenu(true); return Unit }
fun closeToolbarMenu(onMenu: (Boolean) -> Unit): Any { onMenu(false); return Unit }
fun openPicker(state: MutableState<Boolean>): Any { state.value = true; return Unit }
fun closePicker(state: MutableState<Boolean>): Any { state.value = false; return Unit }
fun onDashClick(onPick: (PDash) -> Unit, dash: PDash): Any { onPick(dash); return Unit }

/** The refresh picker's text: "Refresh every 15 s" while live ([enabled]), else "Refresh off". */
fun refreshLabel(label: String, enabled: Boolean, value: String): Any = if (enabled) "$label every $value" else "$label off"

/** Picks [option] and closes the picker. */
fun selectOption(onClose: () -> Unit, onPick: (String) -> Unit, option: String): Any { onPick(option); onClose(); return Unit }

/**
 * The dashboards: the search, the new dashboard's name and Create, the list (pinned first) with
 * each one's pin, and the way to the logs, JSON import and funding. PlotChartFn's restart: with 16
 * parameters the composable takes two changed flags, which the Java passes before the composer, so
 * this takes the composer itself and runs the list as a composable lambda.
 */
fun chartListRestart(
    list: List<PDash>, query: String, newName: String, canCreate: Boolean, dashCount: Int,
    onQueryChange: (String) -> Unit, onCreate: () -> Unit, onNewNameChange: (String) -> Unit, onClearName: () -> Unit,
    onOpen: (PDash) -> Unit, onActions: () -> Unit, onLogs: () -> Unit, onImport: () -> Unit,
    onFunding: () -> Unit, onClearSearch: () -> Unit, onPin: (PDash) -> Unit, changed: Int, changed1: Int,
    composer: Composer, flags: Int,
): Any {
    // The list is built as a composable lambda because this function is not itself marked
    // composable; it draws only when invoked with a composer below.
    val content: @Composable () -> Unit = {
        val look = appTheme()
        Column(verticalArrangement = Arrangement.spacedBy(Spacing.sm)) {
            ShowLambda(PlotDispatchFn("Dashboards", 0, 0, 2))
            PlotField("Search dashboards", query, onQueryChange)
            if (query.isNotBlank()) ShowLambda(TripleRouter("Clear search", onClearSearch, 0, 3))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
                PlotField("New dashboard", newName, onNewNameChange, Modifier.weight(1f))
                AppButton("Create", onCreate, enabled = canCreate)
            }
            if (newName.isNotBlank()) ShowLambda(TripleRouter("Clear name", onClearName, 0, 3))
            // Two empty cases are told apart: no dashboards at all, or dashboards that don't match
            // the search.
            if (list.isEmpty()) HintText(if (dashCount == 0) "No dashboards yet: name one and create it, or import one as JSON." else "No dashboard matches “$query”.")
            list.forEach { d ->
                AppCard(onClick = { onOpen(d) }) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text(d.name, color = look.ink, style = look.type.body)
                            HintText("${d.panels.size} panels · ${d.sources.size} sources")
                        }
                        // The pin chip's tap only calls onPin; the list reloads through PlotHome's
                        // version counter, not here.
                        ToggleChip(if (d.pinned) "Pinned" else "Pin", look.accent, d.pinned, { onPin(d) })
                    }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
                ShowLambda(TripleRouter("Import JSON", onImport, 0, 3))
                ShowLambda(TripleRouter("Logs", onLogs, 0, 3))
                ShowLambda(TripleRouter("Funding", onFunding, 0, 3))
                ShowLambda(TripleRouter("Actions", onActions, 0, 3))
            }
        }
    }
    // The composable lambda is invoked as a function of (Composer, Int), the form a composable
    // lambda takes when run from non-composable code; flags goes in as its changed value.
    fn<(Composer, Int) -> Unit>(content)(composer, flags)
    return Unit
}

/**
 * Each setter replaces the whole value with the new text; none trims or checks it.
 */
fun setQuery(state: MutableState<String>, text: String): Any { state.value = text; return Unit }
fun setNewDashName(state: MutableState<String>, text: String): Any { state.value = text; return Unit }
fun setDashName(state: MutableState<String>, text: String): Any { state.value = text; return Unit }
fun onTextChange(state: MutableState<String>, text: String): Any { state.value = text; return Unit }
fun onListChange(state: MutableState<List<String>>, list: List<String>): Any { state.value = list; return Unit }
fun setCoords(state: MutableState<LayoutCoordinates?>, coords: LayoutCoordinates): Any { state.value = coords; return Unit }
fun openSources(state: MutableState<Boolean>): Any { state.value = true; return Unit }
fun openLogs(state: MutableState<Boolean>): Any { state.value = true; return Unit }
fun openMenu(state: MutableState<Boolean>): Any { state.value = true; return Unit }
fun closeMenu(state: MutableState<Boolean>): Any { state.value = false; return Unit }
fun showEditor(state: MutableState<Boolean>): Any { state.value = true; return Unit }

/** Creates a dashboard named [name] (or "Dashboard n"), stores it, opens it and clears the name. */
fun createDash(name: MutableState<String>, open: MutableState<PDash?>): Any {
    // The count is taken before the new dashboard is stored, so with two stored dashboards a blank
    // name becomes "Dashboard 3".
    val dashes = PlotStore.dashes()
    // Surrounding spaces are trimmed from the name, and a name of only spaces counts as blank.
    val d = PDash(PlotStore.newId(), name.value.trim().ifEmpty { "Dashboard ${dashes.size + 1}" })
    // The dashboard is stored before it is opened, so any read by id finds it.
    PlotStore.put(MarketsStore, d)
    open.value = d
    // Clearing the name also disables Create again, since the list enables it only for a non-blank
    // name.
    name.value = ""
    return Unit
}

/** Clears the new dashboard's name and goes back to the list. */
fun clearNewDash(name: MutableState<String>, open: MutableState<PDash?>): Any { name.value = ""; open.value = null; return Unit }

/** The Live switch: re-read the open dashboard's sources on the stream threads, kept for the next start. */
fun setLive(store: MarketsStore, state: MutableState<Boolean>, on: Boolean): Any {
    state.value = on
    // The flag is stored as "true" or "false"; PlotHome treats only "true" as on.
    store.kvPut("plot_live", on.toString())
    return Unit
}

/** Pins or unpins [dash]; the list reloads. */
fun setPinned(dash: PDash, store: MarketsStore, version: MutableIntState, pinned: Boolean): Any {
    PlotStore.put(store, dash.copy(pinned = pinned))
    // Bumping the counter makes PlotHome read the dashboards again, so the pinned order and chip
    // update.
    version.intValue++
    return Unit
}

/** Renames [dash] (a blank name is kept as it was) and closes the rename field. */
fun renameDash(dash: PDash, store: MarketsStore, state: MutableState<String?>, name: String): Any {
    // A blank name leaves the dashboard as stored; either way the rename field closes.
    if (name.isNotBlank()) PlotStore.put(store, dash.copy(name = name.trim()))
    state.value = null
    return Unit
}

/** Deletes [dash] and closes it; its JSON goes to the clipboard, so pasting it back undoes the delete. */
fun deleteDash(context: Context, toaster: Toaster, dash: PDash, open: MutableState<PDash?>): Any {
    PlotStore.delete(MarketsStore, dash.id)
    (context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)?.setPrimaryClip(ClipData.newPlainText("dashboard", PlotStore.toJson(dash)))
    // Only the dashboard that is open is closed; deleting another one from elsewhere leaves the
    // open one as it is.
    if (open.value?.id == dash.id) open.value = null
    toaster.show("Deleted “${dash.name}”; its JSON is on the clipboard")
    return Unit
}

/** Opens [dash] (storing it, as an import does), closes the editor and clears the search. */
fun openDash(open: MutableState<PDash?>, editing: MutableState<PPanel?>, query: MutableState<String>, dash: PDash): Any {
    // The dashboard is stored before it is shown, so an imported dashboard exists in the store
    // once it is open.
    PlotStore.put(MarketsStore, dash)
    open.value = dash
    editing.value = null
    query.value = ""
    return Unit
}

/** Opens the stored [dash] from the picker with the menu closed and the search cleared. */
fun pickDash(open: MutableState<PDash?>, menu: MutableState<Boolean>, query: MutableState<String>, dash: PDash): Any {
    // The stored copy is preferred, so a dashboard changed since the list was built opens as
    // stored. When the id is not stored, the one passed in is used.
    open.value = PlotStore.dashes().firstOrNull { it.id == dash.id } ?: dash
    menu.value = false
    query.value = ""
    return Unit
}

/** Stores [dash] as the open one. */
private fun save(state: MutableState<PDash?>, dash: PDash) {
    // The store is written before the state, so a reload triggered by the new state reads the
    // saved version.
    PlotStore.put(MarketsStore, dash)
    state.value = dash
}

/** Focuses panel [index] (only it shows), or shows every panel again; closes the editor's draft. */
fun selectPanel(dash: PDash, index: Int, focus: MutableState<Int>, editing: MutableState<PPanel?>): Any {
    // Tapping the focused panel again, or passing an index out of range, returns to every panel.
    // With focus on 2, tapping 2 gives -1 and tapping 1 gives 1.
    focus.value = if (focus.value == index || index !in dash.panels.indices) -1 else index
    editing.value = null
    return Unit
}

/** A new panel's draft, reading the dashboard's first source. */
fun newPanelDraft(editing: MutableState<PPanel?>, target: MutableState<PDash?>): Any {
    // A new draft gets a fresh id and the dashboard's first source, or an empty source name when
    // the dashboard has none.
    editing.value = PPanel(PlotStore.newId(), source = target.value?.sources?.firstOrNull()?.name.orEmpty())
    return Unit
}

/** Saves [panel] into [dash] (in place of the one with its id, or at the end) and closes the editor. */
fun editPanel(dash: PDash, editing: MutableState<PPanel?>, target: MutableState<PDash?>, panel: PPanel): Any {
    // The dashboard in the state is preferred over the one captured when the editor opened, so
    // changes made meanwhile, such as moves, are kept.
    val base = target.value ?: dash
    // A panel whose id is already there is replaced in place; otherwise it is appended. Editing
    // keeps a panel's position and a new panel goes last.
    save(target, base.copy(panels = if (base.panels.any { it.id == panel.id }) base.panels.map { if (it.id == panel.id) panel else it } else base.panels + panel))
    editing.value = null
    return Unit
}

/** Opens [panel] large with its data; says so instead when its source is not among the dashboard's. */
fun onOpenPanel(dash: PDash, toaster: Toaster, panel: PPanel, open: MutableState<PPanel?>, index: Int): Any {
    // The message numbers panels from 1, so the panel at index 0 is "Panel 1".
    if (dash.sources.none { it.name == panel.source }) toaster.show("Panel ${index + 1} reads no source of this dashboard; edit it first")
    else open.value = panel
    return Unit
}

/** Edit: [panel] becomes the editor's draft. */
fun onPanelAction(panel: PPanel, state: MutableState<PPanel?>): Any { state.value = panel; return Unit }

/**
 * The dashboard comes from the state, not from the one drawn, so the change builds on what is
 * stored now. An index that is no longer valid changes nothing.
 */
fun updatePanelSource(source: String, index: Int, panel: PPanel, state: MutableState<PDash?>): Any {
    // The panel passed in is written with the new source at that index; saving also stores the
    // dashboard.
    state.value?.let { d -> if (index in d.panels.indices) save(state, d.copy(panels = d.panels.toMutableList().also { it[index] = panel.copy(source = source) })) }
    return Unit
}

/**
 * Unlike updatePanelSource, this builds on the dashboard captured at draw time, replacing the
 * panel at that index when the index is still valid.
 */
fun updatePanel(dash: PDash, index: Int, panel: PPanel, state: MutableState<PDash?>): Any {
    if (index in dash.panels.indices) save(state, dash.copy(panels = dash.panels.toMutableList().also { it[index] = panel }))
    return Unit
}

/** Moves panel [index] one place up. */
fun movePanel(index: Int, dash: PDash, state: MutableState<PDash?>): Any {
    // Removing the panel and inserting it one place earlier swaps it with the one above: [A, B, C]
    // at index 2 becomes [A, C, B]. Index 0 and indices past the end change nothing.
    if (index in 1..dash.panels.lastIndex) save(state, dash.copy(panels = dash.panels.toMutableList().also { it.add(index - 1, it.removeAt(index)) }))
    return Unit
}

fun removePanel(index: Int, dash: PDash, state: MutableState<PDash?>): Any {
    // The panel is dropped by index, so panels after it move up one place; an index out of range
    // changes nothing.
    if (index in dash.panels.indices) save(state, dash.copy(panels = dash.panels.filterIndexed { i, _ -> i != index }))
    return Unit
}

/** The window shows the last [fraction] of the points. */
fun setRange(from: MutableFloatState, to: MutableFloatState, fraction: Float): Any {
    // The window always ends at the newest point: a fraction of 0.3 gives from 0.7 and to 1. The
    // fraction is limited to 0.05–1, so at least 5% shows.
    to.floatValue = 1f
    from.floatValue = 1f - fraction.coerceIn(0.05f, 1f)
    return Unit
}

/** Zooms the window by [factor] around its middle, keeping it within 0..1; [zoom] holds the magnification. */
fun zoomWindow(zoom: MutableFloatState, from: MutableFloatState, to: MutableFloatState, factor: Float): Any {
    // The new width is the old one times the factor, kept between 5% and 100%: from 0 and to 1
    // with factor 0.5 gives width 0.5.
    val w = ((to.floatValue - from.floatValue) * factor).coerceIn(0.05f, 1f)
    // The middle is kept where it was, so repeated zooms close in on the same region.
    val mid = (from.floatValue + to.floatValue) / 2
    // The start is limited so the window cannot run past either end: middle 0.5 and width 0.5 give
    // from 0.25 and to 0.75.
    from.floatValue = (mid - w / 2).coerceIn(0f, 1f - w)
    to.floatValue = from.floatValue + w
    // The magnification is the inverse of the width: width 0.5 gives 2, and the smallest width of
    // 0.05 gives 20.
    zoom.floatValue = 1f / w
    return Unit
}

/** Resets the window to every point. */
fun resetWindow(from: MutableFloatState, to: MutableFloatState): Any { from.floatValue = 0f; to.floatValue = 1f; return Unit }

/** Each line's value nearest the tapped x: `name: value`. */
fun lineLabel(name: String, value: Double?, line: PLine): Any {
    // The nearest x is found by absolute distance, and on a tie the first wins: xs [1, 2, 4] with
    // value 3 picks index 1. A null value or an empty line gives -1, so getOrNull gives null.
    val i = if (value == null) -1 else line.xs.indices.minByOrNull { Math.abs(line.xs[it] - value) } ?: -1
    // The value is formatted by tipText, which also receives the null of a missing point.
    return "${line.name}: ${tipText(line.ys.getOrNull(i))}"
}

/** A slider of [key] moved: its value shows at once. */
fun onSliderChange(key: String, value: Float): Any { plotSliders[key] = value; return Unit }

/** A slider of [key] let go: its value is kept for the next start. */
fun onSliderCommit(key: String, value: Float): Any { MarketsStore.kvPut(key, value.toString()); return Unit }

/**
 * The panel editor of the draft [p]: kind, titles, source (typed, or picked in the sources sheet),
 * keys, filter, sort, limit, format, unit, bounds, span, options and series.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun PanelEditor(dash: PDash, p: MutableState<PPanel>, onSave: (PPanel) -> Unit, onCancel: () -> Unit, picker: SheetController) {
    // The editor's start is fixed per panel id; fields keyed on it reset only when another panel
    // is edited.
    val start = remember(p.value.id) { p.value }
    // Span and hidden series are held apart from the draft and merged into it only on Save.
    val span = remember(start.id) { mutableIntStateOf(start.span) }
    val hidden = remember(start.id) { start.hidden.toMutableStateList() }
    val kindMenu = remember { mutableStateOf(false) }
    // The hint starts from the kind's description and setKind changes it with the kind.
    val hint = remember(start.id) { mutableStateOf(PLOT_KINDS[start.kind].orEmpty()) }
    val optMenu = remember { mutableStateOf(false) }
    val v = p.value
    // The sample is read again only when the keys that change which rows and lines come back
    // change; kind, titles and options do not trigger a read.
    val sample by produceState<PData?>(null, v.source, v.x, v.y, v.series, v.filter, dash.sources) {
        // Hidden series are cleared for the sample, so every series appears in the editor list,
        // even the hidden ones.
        value = withContext(Dispatchers.IO) { PlotEngine.read(dash, v.copy(hidden = emptyList())) }
    }
    AppCard {
        // The title is chosen by whether the dashboard already has a panel with this id.
        SectionTitle(if (dash.panels.any { it.id == start.id }) "Edit panel" else "New panel")
        AppButton("Kind: ${v.kind}", { kindMenu.value = !kindMenu.value }, variant = ThemeVariant.Tonal)
        if (kindMenu.value) FlowRow(horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
            PLOT_KINDS.keys.forEach { k -> ToggleChip(k, appTheme().accent, k == v.kind, { fn<(String) -> Unit>(TripleStringRouter(p, kindMenu, hint, 0))(k) }) }
        }
        HintText(hint.value)
        val clean = fn<(String) -> Any>(UiRouteFn(8))
        PlotField("Title", v.title, { fn<(String) -> Unit>(StringRouter(0, p))(clean(it) as String) })
        PlotField("Subtitle", v.subtitle, fn(StringRouter(1, p)))
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
            PlotField("Source", v.source, fn(StringRouter(2, p)), Modifier.weight(1f))
            AppButton("Pick", { picker.open() }, variant = ThemeVariant.Tonal)
        }
        // The sample's columns are listed so valid key names can be typed; nothing shows before a
        // sample arrives or when it has no columns.
        sample?.table?.cols?.takeIf { it.isNotEmpty() }?.let { HintText("Columns: ${it.joinToString(", ")}") }
        // Each label goes with a router code. The values list below must keep the same order,
        // because the fields are matched by position.
        val keys = listOf("X key" to 3, "Y keys" to 4, "Group key" to 5, "Series key" to 6, "Label key" to 7, "Colour" to 8, "Filter" to 9, "Sort" to 10, "Limit" to 11, "Format" to 12, "Unit" to 13, "Min" to 14, "Max" to 15)
        val values = listOf(v.x, v.y, v.group, v.series, v.label, v.color, v.filter, v.sort, v.limit, v.format, v.unit, v.min, v.max)
        // Pairs make rows of two fields; the 13 keys give 7 rows, the last with only Max.
        keys.chunked(2).forEachIndexed { r, pair ->
            Row(horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
                // The value is found by position r * 2 + c: row 3, column 1 gives index 7, the
                // sort text.
                pair.forEachIndexed { c, (label, k) -> PlotField(label, values[r * 2 + c], fn(StringRouter(k, p)), Modifier.weight(1f)) }
            }
        }
        // Span is edited as text; setSpanText accepts only 1 or 2, so other input leaves the span
        // as it was.
        PlotField("Span (1 or 2 columns)", span.intValue.toString(), fn(ScopedStringRouter(0, span)))
        AppButton(if (optMenu.value) "Close options" else "Options", if (optMenu.value) fn(OwnerActionRouter(15, optMenu)) else { { optMenu.value = true } }, variant = ThemeVariant.Ghost)
        if (optMenu.value) FlowRow(horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
            // getValue is needed because it honours withDefault: kinds other than bars, line and
            // curve get the aggregation picks, where a plain get would give null.
            PLOT_OPTIONS.getValue(v.kind).forEach { o ->
                ToggleChip(o, appTheme().accent, v.options[o.substringBefore('=')] == o.substringAfter('='), {
                    // The pick is applied before the options menu closes, so every pick also
                    // closes the menu.
                    fn<() -> Unit>(LabelledActionRouter(p, 7, o))()
                    fn<() -> Unit>(OwnerActionRouter(15, optMenu))()
                })
            }
        }
        // Every option the draft holds gets its own field, including ones typed by hand, keyed by
        // the option's name.
        v.options.keys.forEach { k -> PlotField("Option $k", v.options[k].orEmpty(), fn(LabelledStringRouter(p, 1, k))) }
        // Series are listed when the sample has more than one line, or when some series are hidden
        // so that they can be shown again.
        sample?.lines?.takeIf { it.size > 1 || hidden.isNotEmpty() }?.let { lines ->
            Text("Series", color = appTheme().inkMuted, style = appTheme().type.caption)
            lines.forEach { l ->
                val (lo, hi) = domain(l.ys)
                ShowLambda(PlotSeriesBinder(PSeries(l.name, l.ys), v.y, lo, hi, hidden, 0, 0))
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
            // The draft is saved with the separately held span and hidden list, copied so later
            // toggles don't change the saved panel.
            AppButton("Save panel", { onSave(p.value.copy(span = span.intValue, hidden = hidden.toList())) })
            AppButton("Cancel", onCancel, variant = ThemeVariant.Ghost)
        }
    }
}

/** A title keeps one line of at most 80 characters. */
fun cleanTitle(text: String): Any = text.replace('\n', ' ').take(80)

/**
 * Each setter copies the draft with one field changed, so the state always holds a new panel value
 * and the editor redraws.
 */
fun setTitle(state: MutableState<PPanel>, text: String): Any { state.value = state.value.copy(title = text); return Unit }
fun setSubtitle(state: MutableState<PPanel>, text: String): Any { state.value = state.value.copy(subtitle = text); return Unit }
fun setSourceKey(state: MutableState<PPanel>, text: String): Any { state.value = state.value.copy(source = text); return Unit }
fun setXKey(state: MutableState<PPanel>, text: String): Any { state.value = state.value.copy(x = text); return Unit }
fun setYKey(state: MutableState<PPanel>, text: String): Any { state.value = state.value.copy(y = text); return Unit }
fun setGroupKey(state: MutableState<PPanel>, text: String): Any { state.value = state.value.copy(group = text); return Unit }
fun setSeriesKey(state: MutableState<PPanel>, text: String): Any { state.value = state.value.copy(series = text); return Unit }
fun setLabelKey(state: MutableState<PPanel>, text: String): Any { state.value = state.value.copy(label = text); return Unit }
fun setColorKey(state: MutableState<PPanel>, text: String): Any { state.value = state.value.copy(color = text); return Unit }
fun setFilterText(state: MutableState<PPanel>, text: String): Any { state.value = state.value.copy(filter = text); return Unit }
fun setSortKey(state: MutableState<PPanel>, text: String): Any { state.value = state.value.copy(sort = text); return Unit }
fun setLimitText(state: MutableState<PPanel>, text: String): Any { state.value = state.value.copy(limit = text); return Unit }
fun setFormatText(state: MutableState<PPanel>, text: String): Any { state.value = state.value.copy(format = text); return Unit }
fun setUnitText(state: MutableState<PPanel>, text: String): Any { state.value = state.value.copy(unit = text); return Unit }
fun setMinText(state: MutableState<PPanel>, text: String): Any { state.value = state.value.copy(min = text); return Unit }
fun setMaxText(state: MutableState<PPanel>, text: String): Any { state.value = state.value.copy(max = text); return Unit }

/** The span: 1 or 2 columns; other text leaves it. */
fun setSpanText(state: MutableIntState, text: String): Any { text.trim().toIntOrNull()?.takeIf { it in 1..2 }?.let { state.intValue = it }; return Unit }

/** Sets the kind, closes the kinds and tells what the kind reads. */
fun setKind(state: MutableState<PPanel>, menu: MutableState<Boolean>, hint: MutableState<String>, kind: String): Any {
    // Only the kind changes; keys and options typed for another kind stay in the draft.
    state.value = state.value.copy(kind = kind)
    menu.value = false
    // An unknown kind gets an empty hint.
    hint.value = PLOT_KINDS[kind].orEmpty()
    return Unit
}

/** Sets option [key] to [value]; a blank value removes it. */
fun setOption(state: MutableState<PPanel>, key: String, value: String): Any {
    // A blank value removes the key instead of storing it, so "agg=" clears an aggregation.
    state.value = state.value.copy(options = if (value.isBlank()) state.value.options - key else state.value.options + (key to value))
    return Unit
}

/** A `key=value` pick of the options. */
fun selectEditorOption(state: MutableState<PPanel>, value: String): Any = setOption(state, value.substringBefore('='), value.substringAfter('=', ""))

/**
 * Closes the menu; a second call leaves it closed.
 */
fun dismissMenu(state: MutableState<Boolean>): Any { state.value = false; return Unit }

/** Shows or hides series [name]. */
fun toggleSeries(selected: List<String>, name: String): Any {
    (selected as? MutableList<String>)?.let { if (name in it) it.remove(name) else it.add(name) }
    // Only a list that can be changed is toggled; the editor's hidden list is one of those, and
    // other lists are left as they are.
    return Unit
}

/** A series of the editor: shown or hidden, its range and its values in small. */
@Composable
fun restartSeriesRow(series: PSeries, label: String, lower: Double?, upper: Double?, items: List<String>, flags: Int): Any {
    // The row shows the series' toggle, its value range and a small chart, all from the same
    // PSeries.
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
        // The chip is selected while the series is not in the hidden list.
        ToggleChip(series.name, appTheme().accent, series.name !in items, { fn<(String) -> Unit>(ListRouter(0, items))(series.name) })
        Text("${axisText(lower)}–${axisText(upper)}", color = appTheme().inkMuted, style = appTheme().type.caption.merge(tabularFigures()))
        Box(Modifier.weight(1f)) { ShowLambda(PlotSeriesBinder(series, label, lower, upper, items, 0, 1)) }
    }
    return Unit
}

/** A series' values as a small line between [lower] and [upper]. */
@Composable
fun restartSeriesChart(series: PSeries, label: String, lower: Double?, upper: Double?, items: List<String>, flags: Int): Any {
    // A hidden series is drawn muted, a shown one in the accent colour.
    val color = if (series.name in items) appTheme().inkMuted else appTheme().accent
    Canvas(Modifier.fillMaxWidth().height(24.dp)) {
        val v = series.values
        // A series with fewer than two values has no segment to draw.
        if (v.size < 2) return@Canvas
        // Points are spread evenly across the width: 5 values on 400px sit at x 0, 100, 200, 300
        // and 400. Heights go through place, with 0 and 1 used when a bound is missing.
        for (i in 1 until v.size) drawLine(
            color,
            Offset(size.width * (i - 1) / (v.size - 1), place(v[i - 1], lower ?: 0.0, upper ?: 1.0, size.height, 0f)),
            Offset(size.width * i / (v.size - 1), place(v[i], lower ?: 0.0, upper ?: 1.0, size.height, 0f)),
            strokeWidth = 2f,
        )
    }
    return Unit
}

/**
 * The sources of the dashboard: each with Edit and Test (or Use, when picking one for a panel),
 * and the form that adds or changes one (name, path, symbol, field) with its format detection.
 */
@Composable
fun SourcesSheet(dash: PDash, picking: SheetController, onPick: (PDs) -> Unit, onSave: (PDs) -> Unit, onClose: () -> Unit) {
    // The form starts as an unnamed PDs; saving needs a name before saveSource stores it.
    val form = remember { mutableStateOf(PDs("")) }
    val adding = remember { mutableStateOf(false) }
    val status = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    val look = appTheme()
    // Edit loads the source into the form and shows it, so saving replaces the source by name.
    val edit: (PDs) -> Unit = { ds -> form.value = ds; adding.value = true }
    AppCard {
        SectionTitle(if (picking.isOpen) "Pick a source" else "Sources")
        // The hint shows only when the dashboard has no sources.
        if (dash.sources.isEmpty()) HintText("No sources yet. A source reads a CSV, JSON or log file in the plot folder, or the server's candles of a symbol.")
        dash.sources.forEach { ds ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(ds.name, color = look.ink, style = look.type.body)
                    // A symbol source names its candle field in brackets when one is set; a file
                    // source shows its path and detected format.
                    HintText(if (ds.symbol.isNotBlank()) "Server candles of ${ds.symbol}${ds.field.takeIf { it.isNotBlank() }?.let { " ($it)" }.orEmpty()}" else "${ds.path} · ${ds.format.ifBlank { "format not detected" }}")
                }
                // While a panel picks a source, each row offers only Use; otherwise it offers Edit
                // and Test.
                if (picking.isOpen) TextButton(fn(DispatchLambda(onPick, dash.sources, picking, ds, 10))) { Text("Use") }
                else {
                    TextButton(fn(DispatchThunk(7, edit, ds))) { Text("Edit") }
                    TextButton(fn(SwitchCallable(scope, ds, status, 7))) { Text("Test") }
                }
            }
        }
        // The test output is cut to 14 lines in monospace.
        if (status.value.isNotEmpty()) Text(status.value, color = look.ink, style = look.type.caption.copy(fontFamily = FontFamily.Monospace), maxLines = 14, overflow = TextOverflow.Ellipsis)
        // The form and the Add button take turns: the button shows while no form is open.
        if (!adding.value) Row(horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
            AppButton("Add source", fn(OwnerActionRouter(24, adding)), variant = ThemeVariant.Tonal)
            AppButton("Close", onClose, variant = ThemeVariant.Ghost)
        } else {
            val f = form.value
            val path = fn<(String) -> Any>(UiRouteFn(9))
            PlotField("Source name", f.name, fn(StringRouter(19, form)))
            // The typed path is changed by the function kept in path before it is stored.
            PlotField("Path in the plot folder", f.path, { fn<(String) -> Unit>(StringRouter(20, form))(path(it) as String) })
            PlotField("Symbol (server candles)", f.symbol, fn(StringRouter(21, form)))
            PlotField("Field (JSON fields or candle field)", f.field, fn(StringRouter(22, form)))
            DetectSection(form)
            Row(horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
                // The form is cleared and closed only when the name is not blank, the same rule by
                // which saveSource stores it; an unnamed source keeps the form open.
                AppButton("Save source", { onSave(form.value); if (form.value.name.isNotBlank()) { form.value = PDs(""); fn<() -> Unit>(OwnerActionRouter(25, adding))() } })
                AppButton("Cancel", fn(OwnerActionRouter(25, adding)), variant = ThemeVariant.Ghost)
            }
        }
    }
}

/**
 * The add form is shown or hidden by this one flag.
 */
fun showAddForm(state: MutableState<Boolean>): Any { state.value = true; return Unit }
fun hideAddForm(state: MutableState<Boolean>): Any { state.value = false; return Unit }

/** A path as typed: forward slashes, relative to the plot folder. */
fun cleanSourcePath(text: String): Any = text.replace('\\', '/').trimStart('/')

fun setSourceName(state: MutableState<PDs>, text: String): Any { state.value = state.value.copy(name = text); return Unit }
/**
 * A new path clears the detected format, so a format found for the old file is never kept.
 */
fun setSourcePath(state: MutableState<PDs>, text: String): Any { state.value = state.value.copy(path = text, format = ""); return Unit }
/**
 * Symbols are trimmed and upper-cased: " btc " becomes "BTC".
 */
fun setSourceSymbol(state: MutableState<PDs>, text: String): Any { state.value = state.value.copy(symbol = text.trim().uppercase()); return Unit }
fun setSourceField(state: MutableState<PDs>, text: String): Any { state.value = state.value.copy(field = text); return Unit }

/** Use: the panel reads [ds], and the picker closes. A source that is no longer the dashboard's is not used. */
fun useSource(onPick: (PDs) -> Unit, sources: List<PDs>, sheet: SheetController, ds: PDs): Any {
    // The source is matched by equality with the dashboard's list, and one not found is skipped.
    // The sheet closes either way.
    if (ds in sources) onPick(ds)
    sheet.close()
    return Unit
}

/** Edit: the form takes [ds]. */
fun editSource(onEdit: (PDs) -> Unit, ds: PDs): Any { onEdit(ds); return Unit }

/** Test: reads [ds] off the main thread and shows its first lines, or why it cannot be read. */
fun testSource(scope: CoroutineScope, ds: PDs, status: MutableState<String>): Any {
    // The status shows at once on the main thread, before the read starts.
    status.value = "Reading ${ds.name}…"
    scope.launch {
        // The read runs on the IO dispatcher and its result, or the error, replaces the status
        // when done.
        status.value = withContext(Dispatchers.IO) {
            // A failure is logged at ERROR with the same text that is shown.
            runCatching { PlotEngine.runRaw(ds) }.getOrElse { e -> "Could not read ${ds.name}: ${e.message}".also { PlotEngine.log("ERROR", it) } }
        }
    }
    return Unit
}

/** Detect: reads the form's file and finds its format; what it found, or the mistake, shows beside it. */
@Composable
private fun DetectSection(form: MutableState<PDs>) {
    // error is keyed on the path, so a new path clears the last error.
    val status = remember { mutableStateOf("") }
    val error = remember(form.value.path) { mutableStateOf<String?>(null) }
    val look = appTheme()
    // A found format is written into the form and any error is cleared; an error clears the
    // format.
    val onFormat: (String) -> Unit = { f -> form.value = form.value.copy(format = f); error.value = null }
    val onError: (String) -> Unit = { e -> form.value = form.value.copy(format = ""); error.value = e }
    // With a symbol the form reads candles from the server, so no file format is needed and the
    // detect row is not drawn.
    if (form.value.symbol.isNotBlank()) return HintText("A symbol reads the server's daily candles: time, open, high, low, close, volume.")
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
        AppButton("Detect format", fn(DispatchLambda(onFormat, form.value.path, onError, status, 6)), variant = ThemeVariant.Tonal)
        Column(Modifier.weight(1f)) {
            // The found columns show only while a format is set, so a stale result hides after the
            // path changes.
            if (form.value.format.isNotBlank()) Text(status.value, color = look.ink, style = look.type.small)
            error.value?.let { Text(it, color = look.down, style = look.type.small) }
        }
    }
}

/**
 * Reads the file at [path] on a stream thread and gives its format to [onFormat], with its
 * columns in [status]; a blank path or a file that is not there goes to [onError].
 */
fun detectFormat(onFormat: (String) -> Unit, path: String, onError: (String) -> Unit, status: MutableState<String>): Any {
    // A blank path fails at once without using a thread.
    if (path.isBlank()) return onError("Give the path of a file in the plot folder")
    // The file is read on the stream executor, and the callbacks are then called on that thread.
    PlotStreams.executor.execute {
        val f = PlotStore.file(path)
        // A path that is not a file in the plot folder goes to onError and is logged at WARN.
        if (!f.isFile) onError("$path is not in the plot folder").also { PlotEngine.log("WARN", "detect: $path is not in the plot folder") }
        else {
            // The format is detected from the file's name and its whole text.
            val format = PlotEngine.detect(f.name, f.readText())
            // The columns are found by loading the file with the detected format; a load that
            // fails gives no columns, not an error.
            val cols = runCatching { PlotEngine.load(PDs("", path, format = format)).first.cols }.getOrDefault(emptyList())
            // Up to six column names show: a CSV with 8 columns shows "8 columns:" and the first
            // six.
            status.value = "$format · ${cols.size} columns: ${cols.take(6).joinToString(", ")}"
            onFormat(format)
        }
    }
    return Unit
}

/** The dashboard as JSON: shown to copy, or pasted and imported. */
@Composable
fun JsonSheet(dash: PDash?, dashes: List<PDash>, onImport: (PDash) -> Unit, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val toaster = rememberToaster()
    // The text is filled from the dashboard once per dashboard id, so edits to it stay until
    // another dashboard opens; with none open it starts empty.
    val text = remember(dash?.id) { mutableStateOf(dash?.let(PlotStore::toJson).orEmpty()) }
    val error = remember { mutableStateOf<String?>(null) }
    AppCard {
        SectionTitle("Dashboard JSON")
        PlotField("Dashboard JSON", text.value, fn(StringSwitchUnary(29, text)), lines = 4)
        error.value?.let { Text(it, color = appTheme().down, style = appTheme().type.small) }
        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
            // Copy is offered only when a dashboard is open, since there is nothing to copy
            // otherwise.
            if (dash != null) AppButton("Copy", fn(DispatchLambda(context, toaster, dash, dashes, 8)), variant = ThemeVariant.Tonal)
            AppButton("Paste", fn(DispatchThunk(4, context, text)), variant = ThemeVariant.Tonal)
            AppButton("Import", fn(DispatchLambda(onImport, onDismiss, text, error)))
            AppButton("Close", onDismiss, variant = ThemeVariant.Ghost)
        }
    }
}

/**
 * Every keystroke replaces the whole text.
 */
fun onJsonChange(state: MutableState<String>, text: String): Any { state.value = text; return Unit }

/** Copy: [dash] as JSON on the clipboard; the message says when it is not stored among [dashes]. */
fun copyDashJson(context: Context, toaster: Toaster, dash: PDash, dashes: List<PDash>): Any {
    (context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)?.setPrimaryClip(ClipData.newPlainText("dashboard", PlotStore.toJson(dash)))
    // The message checks by id whether the copied dashboard is stored among the ones passed in.
    toaster.show(if (dashes.any { it.id == dash.id }) "Copied “${dash.name}” as JSON" else "Copied “${dash.name}” as JSON (not stored yet)")
    return Unit
}

/** Paste: the clipboard's text into the JSON field. */
fun pasteJson(context: Context, state: MutableState<String>): Any {
    (context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)?.primaryClip?.takeIf { it.itemCount > 0 }
        ?.getItemAt(0)?.coerceToText(context)?.let { state.value = it.toString() }
    // The clipboard's first item, turned to text, replaces the field; an empty clipboard leaves it
    // as it was.
    return Unit
}

/** Import: the text as a dashboard, opened, and the sheet closed; text that is not a dashboard shows why. */
fun importJson(onImport: (PDash) -> Unit, onDismiss: () -> Unit, text: MutableState<String>, error: MutableState<String?>): Any {
    // Parsing failures are caught; the error shows the first line of the exception's message, or
    // the exception itself when it has no message.
    val dash = runCatching { PlotStore.fromJson(text.value) }.getOrElse { e ->
        error.value = "That is not a dashboard: ${e.message?.lineSequence()?.firstOrNull() ?: e}"
        PlotEngine.log("WARN", "import: ${error.value}")
        // The early return leaves the sheet open with the error, so the text can be fixed.
        return Unit
    }
    error.value = null
    // The error is cleared first, then the dashboard is opened and the sheet closed, in that
    // order.
    onImport(dash)
    onDismiss()
    return Unit
}

/** The engine's log, filtered by level. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun LogsView(tick: Int, onClose: () -> Unit) {
    val level = remember { mutableStateOf("ALL") }
    // The engine's log is read on the IO dispatcher and read again whenever tick changes; it
    // starts as an empty log.
    val logs by produceState(PLogs(emptyList()), tick) { value = withContext(Dispatchers.IO) { PlotEngine.logs() } }
    AppCard {
        SectionTitle("Logs") { TextButton(onClose) { Text("Close") } }
        // The header gets the unfiltered log, so its counts cover every level whatever the filter.
        ShowLambda(PlotLogsFn(logs, 0, 1))
        FlowRow(horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
            listOf("ALL", "DEBUG", "INFO", "WARN", "ERROR").forEach { l -> ToggleChip(l, levelColor(l), level.value == l, fn(LabelledActionRouter(level, 6, l))) }
        }
        // ALL keeps every entry; any other level keeps only entries whose level matches exactly.
        ShowLambda(PlotLogsFn(PLogs(logs.entries.filter { level.value == "ALL" || it.level == level.value }), 0, 0))
    }
}

fun selectLevel(state: MutableState<String>, level: String): Any { state.value = level; return Unit }

/**
 * ERROR and WARN get their warning colours, DEBUG a muted one, and any other level, INFO included,
 * the accent.
 */
private fun levelColor(level: String) = appTheme().let { when (level) { "ERROR" -> it.down; "WARN" -> it.warn; "DEBUG" -> it.inkMuted; else -> it.accent } }

/** How many entries, and how many of each level. */
@Composable
fun logsHeaderRestart(logs: PLogs, changed: Int): Any {
    // Levels are sorted by name: counts {WARN: 2, ERROR: 1} give "3 entries · 1 ERROR · 2 WARN".
    HintText("${logs.entries.size} entries" + logs.levels.entries.sortedBy { it.key }.joinToString("") { " · ${it.value} ${it.key}" })
    return Unit
}

/** The entries, newest first: time, level and message. */
@Composable
fun logsBodyRestart(logs: PLogs, changed: Int): Any {
    val look = appTheme()
    // The hint shows for an empty log, and the loop below then draws nothing.
    if (logs.entries.isEmpty()) HintText("No entries")
    // Only the last 100 entries are drawn, in reverse order, so the newest are on top.
    logs.entries.takeLast(100).asReversed().forEach { e ->
        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
            Text(e.level, Modifier.width(44.dp), color = levelColor(e.level), style = look.type.caption)
            Column(Modifier.weight(1f)) {
                Text(e.message, color = look.ink, style = look.type.small)
                Text(e.time, color = look.inkMuted, style = look.type.caption)
            }
        }
    }
    return Unit
}

/** A panel opened large: its body (or its rows), its data as text, and Copy. */
@Composable
fun PreviewDialog(dash: PDash, panel: PPanel, tick: Int, onClose: () -> Unit) {
    val context = LocalContext.current
    val toaster = rememberToaster()
    // The read starts again when the panel or the live tick changes. Unlike a card, it is not
    // keyed on the dashboard's sources.
    val data by produceState<PData?>(null, panel, tick) { value = withContext(Dispatchers.IO) { PlotEngine.read(dash, panel) } }
    val view = remember { mutableIntStateOf(0) }
    AppCard {
        SectionTitle(panel.title.ifBlank { panel.kind }) { TextButton(onClose) { Text("Close") } }
        // Until the first read finishes only the skeleton shows, and the rest of the card is
        // skipped.
        val d = data ?: return@AppCard LoadingSkeleton()
        // The chart is drawn at size 1.3, and both of its actions close the preview; view 1 shows
        // the rows instead.
        if (view.intValue == 0) ShowLambda(PlotPanelFn(panel, d, 1.3f, onClose, onClose, 0, 1)) else ShowLambda(PlotTableFn(d.table, panel.title, 0, 3))
        val raw = PlotEngine.raw(d)
        // The raw text shows up to 30 lines here, against 16 on a card.
        Text(raw, color = appTheme().ink, style = appTheme().type.caption.copy(fontFamily = FontFamily.Monospace), maxLines = 30, overflow = TextOverflow.Ellipsis)
        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
            AppButton(if (view.intValue == 0) "Rows" else "Chart", fn(MarketsPanelSupplier(5, view)), variant = ThemeVariant.Tonal)
            // Copy gets the same raw text that is shown.
            AppButton("Copy", fn(SwitchCallable(context, toaster, raw, 6)), variant = ThemeVariant.Tonal)
        }
    }
}

/** Copy: [text] on the clipboard. */
fun copyPreview(context: Context, toaster: Toaster, text: String): Any {
    (context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)?.setPrimaryClip(ClipData.newPlainText("plot", text))
    // The message counts lines in the copied text.
    toaster.show("Copied ${text.lines().size} lines")
    return Unit
}

/** A table in a card: its header, then its grid. */
@Composable
fun tableCardRestart(table: PTable, name: String, changed: Int): Any {
    ShowLambda(PlotTableFn(table, name, 0, 1))
    ShowLambda(PlotTableFn(table, name, 0, 0))
    return Unit
}

/** How big a table is. */
@Composable
fun tableHeaderRestart(table: PTable, name: String, changed: Int): Any {
    // Only the table's size is shown, as rows by columns.
    HintText("${table.rows.size} rows × ${table.cols.size} columns")
    return Unit
}

/** A table's columns and rows, side-scrolling. */
@Composable
fun tableGridRestart(table: PTable, name: String, changed: Int): Any {
    // The header and rows scroll sideways together, so the columns stay lined up.
    Column(Modifier.horizontalScroll(rememberScrollState())) {
        ShowLambda(PlotCellBinder(table, 0, 1))
        ShowLambda(PlotCellBinder(table, 0, 0))
    }
    return Unit
}

/** A table's first rows as lines of text. */
@Composable
fun tableRowsRestart(table: PTable, name: String, changed: Int): Any {
    // Up to 8 rows show, one line each, cells joined with " · ".
    table.rows.take(8).forEach { r -> Text(r.joinToString(" · "), color = appTheme().inkMuted, style = appTheme().type.caption, maxLines = 1, overflow = TextOverflow.Ellipsis) }
    // A table of 12 rows ends with "and 4 more rows".
    if (table.rows.size > 8) HintText("and ${table.rows.size - 8} more rows")
    return Unit
}

/**
 * Header and cells share this fixed width, which keeps the columns aligned.
 */
private val cellWidth = 96.dp

/** The column names. */
@Composable
fun restartTableColumns(table: PTable, flags: Int): Any {
    // Each column name takes one line of the fixed cell width.
    Row { table.cols.forEach { Text(it, Modifier.width(cellWidth), color = appTheme().inkMuted, style = appTheme().type.label, maxLines = 1) } }
    return Unit
}

/** The first 50 rows. */
@Composable
fun restartTableRows(table: PTable, flags: Int): Any {
    // At most 50 rows are drawn.
    table.rows.take(50).forEach { r ->
        Row { r.forEach { Text(it, Modifier.width(cellWidth), color = appTheme().ink, style = appTheme().type.small.merge(tabularFigures()), maxLines = 1, overflow = TextOverflow.Ellipsis) } }
    }
    return Unit
}

/** What FundingCompare shows: the symbols asked, each one's rates by venue, the error, and whether it is loading. */
class FundingView(val symbols: List<String>, val rows: List<FundingRow> = emptyList(), val error: String? = null, val loading: Boolean = false)

/** A symbol's latest rate, yearly rate and history at each venue, and the spread between venues. */
class FundingRow(val symbol: String, val spread: Double, val venues: List<Triple<String, Double, Double>>, val history: Map<String, List<Double>>)

/**
 * Missing fields default to an empty name or 0.0, so a partial reply still gives rows.
 */
private fun fundingOf(json: JsonObject): List<FundingRow> = json["symbols"]?.jsonArray.orEmpty().map { s ->
    val o = s.jsonObject
    /**
     * venues and history come from the same venue entries in the same order.
     */
    val venues = o["venues"]?.jsonArray.orEmpty().map { it.jsonObject }
    FundingRow(
        o["symbol"]?.jsonPrimitive?.content.orEmpty(), o["spread"]?.jsonPrimitive?.doubleOrNull ?: 0.0,
        venues.map { v -> Triple(v["venue"]?.jsonPrimitive?.content.orEmpty(), v["rate"]?.jsonPrimitive?.doubleOrNull ?: 0.0, v["annualized"]?.jsonPrimitive?.doubleOrNull ?: 0.0) },
        venues.associate { v -> (v["venue"]?.jsonPrimitive?.content.orEmpty()) to v["history"]?.jsonArray.orEmpty().mapNotNull { it.jsonObject["rate"]?.jsonPrimitive?.doubleOrNull } },
    )
}

/** Loads the funding of [symbols] on a stream thread into [state]; the shown rows stay while it loads. */
private fun loadFunding(store: MarketsStore, state: MutableState<FundingView>, symbols: List<String>) {
    // The rows shown so far are kept in the loading state, so the list does not empty while it
    // loads.
    val before = state.value
    state.value = FundingView(symbols, before.rows, null, true)
    // The request runs on the stream executor, and the result is written from that thread.
    PlotStreams.executor.execute {
        // On success the new rows replace the old ones with no error and loading off; on failure
        // the old rows stay with the error.
        state.value = runCatching { FundingView(symbols, fundingOf(store.funding(symbols).jsonObject)) }
            .getOrElse { e -> FundingView(symbols, before.rows, "Could not load funding: ${e.message}") }
    }
}

/** Compare: the symbols typed. */
fun onCompareAction(store: MarketsStore, state: MutableState<FundingView>): Any {
    // Compare fetches the symbols last typed in the field.
    loadFunding(store, state, state.value.symbols)
    return Unit
}

/** Refresh: the symbols shown again. */
fun onCompareRefresh(store: MarketsStore, state: MutableState<FundingView>): Any {
    // Refresh uses the symbols of the rows shown, or the typed ones when there are no rows yet.
    loadFunding(store, state, state.value.rows.map { it.symbol }.ifEmpty { state.value.symbols })
    return Unit
}

/** Dims the funding card while it loads. */
fun updateFunding(holder: State<Float>, scope: GraphicsLayerScope): Any { scope.alpha = holder.value; return Unit }

/** Funding rates of symbols compared across venues: the latest rate, yearly rate and the spread. */
@Composable
fun FundingCompare(store: MarketsStore) {
    // The card starts with three symbols and an empty result, and loads them once it first shows.
    val state = remember { mutableStateOf(FundingView(listOf("BTC", "ETH", "SOL"))) }
    val typed = remember { mutableStateOf("BTC, ETH, SOL") }
    val hidden = remember { mutableStateOf<List<String>>(emptyList()) }
    val v = state.value
    // The card fades to half while loading and back to full when done.
    val dim = animateFloatAsState(if (v.loading) 0.5f else 1f, label = "funding")
    val sweep = appear(v.rows.size)
    val look = appTheme()
    // The Unit key runs the first load only once per time the card enters the composition.
    LaunchedEffect(Unit) { fn<() -> Unit>(FundingThunk(store, state, 0))() }
    AppCard(Modifier.graphicsLayer(fn<GraphicsLayerScope.() -> Unit>(StatsMapper(dim, 2)))) {
        SectionTitle("Funding compare")
        PlotField("Symbols", typed.value, {
            fn<(String) -> Unit>(ActionFunction(23, typed))(it)
            // Typed text is split on commas, trimmed and upper-cased, with empties dropped: "btc,
            // , eth" gives [BTC, ETH]. The rows and status stay until Compare.
            state.value = FundingView(it.split(',').map { s -> s.trim().uppercase() }.filter { s -> s.isNotEmpty() }, v.rows, v.error, v.loading)
        })
        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
            AppButton("Compare", fn(FundingThunk(store, state, 0)))
            AppButton("Refresh", fn(FundingThunk(store, state, 1)), variant = ThemeVariant.Tonal)
        }
        v.error?.let { Text(it, color = look.down, style = look.type.small) }
        // Venues are gathered across all rows, so each venue keeps one colour index in every row.
        val venues = v.rows.flatMap { r -> r.venues.map { it.first } }.distinct()
        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
            venues.forEachIndexed { i, name ->
                ToggleChip(name, seriesColor(i), name !in hidden.value, { fn<(List<String>) -> Unit>(ActionFunction(21, hidden))(if (name in hidden.value) hidden.value - name else hidden.value + name) })
            }
        }
        v.rows.forEach { r ->
            val shown = r.venues.filter { it.first !in hidden.value }
            // The largest absolute rate among the shown venues sets the full ring; with none shown
            // or all zero, 1.0 is used.
            val top = shown.maxOfOrNull { Math.abs(it.second) }?.takeIf { it > 0 } ?: 1.0
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Spacing.md)) {
                Canvas(Modifier.size(56.dp), onDraw = fn<DrawScope.() -> Unit>(RingRouter(shown.map { it.first to it.second }, top, sweep, 1)))
                Column(Modifier.weight(1f)) {
                    // The spread is shown as a percent with four decimals: 0.00012 gives
                    // "0.0120%".
                    Text("${r.symbol} · spread ${"%.4f".format(r.spread * 100)}%", color = look.ink, style = look.type.body)
                    shown.forEach { (venue, rate, year) ->
                        KeyLine(seriesColor(venues.indexOf(venue)), venue, "${"%.4f".format(rate * 100)}% · ${"%.1f".format(year)}% a year")
                    }
                }
            }
        }
    }
}

/** RingRouter's PlotUi ring, beside a funding row: one thin ring a venue, its rate against the largest, down-coloured below 0. */
fun drawCardRing(items: List<Pair<String, Double>>, ratio: Double, scale: State<Float>, scope: DrawScope): Any = with(scope) {
    // The stroke shrinks with the number of rings: on a 100px box, 3 venues give a stroke of 100 /
    // 8.5, about 11.8px.
    val stroke = size.minDimension / (items.size.coerceAtLeast(1) * 2.5f + 1)
    items.forEachIndexed { i, (name, v) ->
        val inset = stroke * (i * 1.3f + 0.5f)
        // Each ring is inset by 1.3 strokes more than the last, starting half a stroke in, so the
        // rings nest without touching.
        val box = Size(size.minDimension - inset * 2, size.minDimension - inset * 2)
        val tl = Offset(inset, inset)
        // A full border circle is drawn under each ring as its track.
        drawArc(appTheme().border, 0f, 360f, false, tl, box, style = Stroke(stroke))
        // The sweep is the rate's share of the largest, times 360 and limited to a full turn: a
        // rate of half the largest gives 180°. It is then scaled by the appear value.
        val sweep = (Math.abs(v) / ratio * 360).toFloat().coerceIn(0f, 360f) * scale.value
        // A negative rate draws counter-clockwise from the top in the down colour; a positive one
        // clockwise in its series colour.
        drawArc(if (v < 0) appTheme().down else seriesColor(i), -90f, if (v < 0) -sweep else sweep, false, tl, box, style = Stroke(stroke))
    }
    // The with block's result is Unit, returned as Any.
    Unit
}

/** Switches the large panel between its chart (0) and its rows (1). */
fun togglePlotState(state: MutableIntState): Any { state.intValue = if (state.intValue == 0) 1 else 0; return Unit }
