package `fun`.harshit.studymarkets.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import app.ui.AppButton
import app.ui.AppCard
import app.ui.AppTextField
import app.ui.Corners
import app.ui.HintText
import app.ui.SectionTitle
import app.ui.SegmentTabs
import app.ui.SheetController
import app.ui.Spacing
import app.ui.ThemeVariant
import app.ui.TopBar
import app.ui.appTheme
import `fun`.harshit.studymarkets.MarketsEnv
import `fun`.harshit.studymarkets.MarketsStore
import `fun`.harshit.studymarkets.data.ServerIndicators
import `fun`.harshit.studymarkets.data.SrvInd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlin.math.roundToInt

/** A parameter of a node type: its [key], [label], [default] and, for a choice, its [options]. */
@Serializable
data class PDef(val key: String, val label: String, val default: String, val options: List<String> = emptyList())

/**
 * A node type of the builder: [group] is "source", "indicator", "logic" or "signal"; it takes up
 * to [inputs] inputs (-1: any number).
 */
@Serializable
data class NDef(val type: String, val label: String, val group: String, val inputs: Int, val params: List<PDef> = emptyList())

/** A node of the graph: its type, parameters, the ids of the nodes feeding it, and where it sits (px). */
data class GNode(val id: Int, val def: NDef, val params: Map<String, String>, val inputs: List<Int>, val pos: MutableState<Offset> = mutableStateOf(Offset.Zero)) {
    /** What the node stands for in a rule: "close", "30" or "rsi(14)". */
    val operand: String get() = when (def.group) {
        "source" -> params["field"] ?: params["value"] ?: ""
        "indicator" -> {
            // In the rule language (RuleBuilder's INDICATORS) the catalogue's Bollinger is "bb", the
            // MACD line is "line", and an indicator given no parameters takes that language's defaults.
            val args = def.params.filter { it.options.isEmpty() }.joinToString(",") { params[it.key] ?: it.default }
            val line = params["line"]?.let { if (it == "macd") "line" else it }
            (if (def.type == "bbands") "bb" else def.type) + (if (args.isEmpty()) "" else "($args)") + (line?.let { ".$it" } ?: "")
        }
        else -> def.label
    }

    /** What the node's box shows under its name. */
    val caption: String get() = when (def.group) {
        "logic" -> params["op"] ?: ""
        "signal" -> "${inputs.size} in"
        else -> operand
    }
}

/** A node as saved in a draft. */
@Serializable
private class SavedNode(val id: Int, val def: NDef, val params: Map<String, String>, val inputs: List<Int>, val x: Float, val y: Float)

private const val NODE_W = 120
private const val NODE_H = 44
private const val DRAFTS_KEY = "sb_drafts"

/** The built-in node types; the library adds the server's indicators. */
val BUILDER_NODES = listOf(
    NDef("price", "Price", "source", 0, listOf(PDef("field", "Field", "close", listOf("close", "open", "high", "low")))),
    NDef("value", "Value", "source", 0, listOf(PDef("value", "Value", "30"))),
    NDef("compare", "Compare", "logic", 2, listOf(PDef("op", "Operator", ">", OPS))),
    NDef("buy", "Buy when all", "signal", -1),
    NDef("sell", "Sell when any", "signal", -1),
)

/** The node type of a server indicator: its numeric parameters, and its line when it gives several. */
fun indicatorDef(id: String, name: String, params: Map<String, Double>, lines: List<String>): NDef = NDef(
    id, name, "indicator", 0,
    params.map { (k, v) -> PDef(k, k, if (v % 1.0 == 0.0) v.toLong().toString() else v.toString()) } +
        if (lines.size > 1) listOf(PDef("line", "Line", lines.first(), lines)) else emptyList(),
)

/** A new node of [def] with its defaults, fed by [inputs]. */
private fun newNode(nodes: List<GNode>, def: NDef, at: Offset, inputs: List<Int> = emptyList()) =
    GNode((nodes.maxOfOrNull { it.id } ?: 0) + 1, def, def.params.associate { it.key to it.default }, inputs, mutableStateOf(at))

/** Where a new node goes: below the others, in view. */
private fun freeSpot(nodes: List<GNode>, scale: Float, pan: Offset) =
    Offset(16 * scale, (16 + 56 * (nodes.size % 6)) * scale) + Offset(120 * scale * (nodes.size / 6), 0f) - pan

/**
 * The rules a graph stands for, as the backtest reads them ({name, entry, exit} of rules
 * {name, left, op, right}): each Compare feeding "Buy when all" is an entry rule and each feeding
 * "Sell when any" an exit rule. Fails with what is missing.
 */
fun graphRules(name: String, nodes: List<GNode>): Result<JsonObject> = runCatching {
    require(name.isNotBlank()) { "Name the strategy" }
    val byId = nodes.associateBy { it.id }
    fun rules(type: String) = nodes.filter { it.def.type == type }.flatMap { it.inputs }.mapNotNull { byId[it] }.map { c ->
        require(c.def.type == "compare") { "${c.def.label} cannot feed a signal; put a Compare between" }
        require(c.inputs.size == 2) { "A Compare needs two inputs" }
        val (l, r) = c.inputs.map { byId[it]?.operand ?: error("A Compare lost an input") }
        val op = c.params["op"] ?: ">"
        buildJsonObject { put("name", "$l $op $r"); put("left", l); put("op", op); put("right", r) }
    }
    val entry = rules("buy")
    require(entry.isNotEmpty()) { "Connect a Compare to Buy when all" }
    buildJsonObject {
        put("name", name.trim())
        put("entry", kotlinx.serialization.json.JsonArray(entry))
        put("exit", kotlinx.serialization.json.JsonArray(rules("sell")))
    }
}

/** The saved drafts: name to graph. */
private fun drafts(): Map<String, List<SavedNode>> =
    runCatching { MarketsStore.json.decodeFromString<Map<String, List<SavedNode>>>(MarketsStore.kvGet(DRAFTS_KEY)!!) }.getOrDefault(emptyMap())

/** The draft saved as [name], as nodes. */
fun loadDraft(name: String): List<GNode>? = drafts()[name]?.map { GNode(it.id, it.def, it.params, it.inputs, mutableStateOf(Offset(it.x, it.y))) }

/** The builder in a frame: a bar with Close ([onClose]) over [content]. */
@Composable
fun builderFrame(onClose: () -> Unit, content: @Composable () -> Unit, flags: Int): Any {
    AppCard {
        TopBar("Strategy builder", onBack = onClose)
        content()
    }
    return Unit
}

/**
 * The node-graph builder as ScreenContent's content (kind 4 and up), in its frame: [name] and
 * [nodes] to start from; [onRun] runs the graph's rules in the backtest and [onApply] takes them
 * into its setup.
 */
@Composable
fun strategyBuilderContent(
    name: String,
    nodes: List<GNode>,
    onClose: () -> Unit,
    onRun: (String, List<GNode>, JsonObject) -> Any?,
    onApply: (String, List<GNode>, JsonObject) -> Any?,
    flags: Int,
): Any {
    val content: @Composable () -> Unit = { StrategyBuilder(name, nodes, onRun, onApply) }
    ShowLambda(TripleRouter(onClose, content as kotlin.Function<*>, flags, 5))
    return Unit
}


@Suppress("UNCHECKED_CAST")
private fun <T> fn0(f: Any) = f as () -> T

/**
 * The builder: the strategy's name, the canvas of nodes (drag a node or the canvas; tap a node to
 * edit it), the palette and the server's indicator library, save, and the way to the backtest.
 */
@Suppress("UNCHECKED_CAST")
@Composable
private fun StrategyBuilder(start: String, preset: List<GNode>, onRun: (String, List<GNode>, JsonObject) -> Any?, onApply: (String, List<GNode>, JsonObject) -> Any?) {
    val look = appTheme()
    val scale = LocalDensity.current.density
    val name = remember { mutableStateOf(start) }
    val nodes = remember {
        mutableStateListOf<GNode>().apply {
            addAll(preset.ifEmpty { loadDraft(start) ?: emptyList() })
            if (isEmpty()) listOf(BUILDER_NODES[0], BUILDER_NODES[3], BUILDER_NODES[4]).forEach { add(newNode(this, it, freeSpot(this, scale, Offset.Zero))) }
        }
    }
    val selected = remember { mutableStateOf<Int?>(null) }
    val pan = remember { mutableStateOf(Offset.Zero) }
    val adding = remember { mutableStateOf(false) }
    val group = remember { mutableStateOf("source") }
    val query = remember { mutableStateOf("") }
    val message = remember { mutableStateOf("") }
    val saved = remember { mutableStateOf(drafts().keys.toList()) }
    val dirty = remember { mutableStateOf(false) }
    val library = remember { SheetController() }
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.sm)) {
        AppTextField(name.value, ActionFunction(13, name) as (String) -> Unit, Modifier.fillMaxWidth(), placeholder = "Strategy name")
        if (saved.value.isNotEmpty()) HintText("Saved drafts: ${saved.value.joinToString(", ")}")
        Box(
            Modifier.fillMaxWidth().height(320.dp).clipToBounds().background(look.raisedSurface, Corners.card)
                .pointerInput(Unit) { detectDragGestures(onDrag = PairFunction(1, pan) as (PointerInputChange, Offset) -> Unit) }
                .drawBehind(StrategyBuilderCallback(nodes, scale, pan, 0) as DrawScope.() -> Unit),
        ) {
            nodes.forEach { node ->
                key(node.id) {
                    val on = selected.value == node.id
                    Box(
                        Modifier.offset(StrategyBuilderCallback(node, scale, pan, 1) as Density.() -> IntOffset)
                            .size(NODE_W.dp, NODE_H.dp)
                            .background(if (on) look.selectedSurface else look.surface, Corners.control)
                            .border(if (on) 2.dp else 1.dp, if (on) look.accent else look.border, Corners.control)
                            .pointerInput(node.id) { detectDragGestures(onDrag = PairFunction(1, node.pos) as (PointerInputChange, Offset) -> Unit) }
                            .clickable(onClick = fn0(DispatchThunk(14, node, selected)))
                            .padding(horizontal = Spacing.xs),
                    ) {
                        Column {
                            Text(node.def.label, maxLines = 1, style = look.type.label)
                            Text(node.caption, maxLines = 1, color = look.inkMuted, style = look.type.caption)
                        }
                    }
                }
            }
        }
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
            AppButton(if (adding.value) "Close the palette" else "Add a node", fn0(StateLambda(adding, query, 8)), variant = ThemeVariant.Tonal)
            AppButton("Save", fn0(MarketBoardThunk(nodes, name.value, message, saved, selected, dirty)), variant = ThemeVariant.Tonal)
            AppButton("Use in backtest", fn0(StrategyBuilderThunk(nodes, onApply, name, message, 0)), variant = ThemeVariant.Tonal)
            AppButton("Discard changes", fn0(StrategyBuilderThunk(nodes, onApply, name, message, 1)), variant = ThemeVariant.Ghost)
            AppButton("Run this graph", {
                graphRules(name.value, nodes).onSuccess { onRun(name.value, nodes.toList(), it); message.value = "Running ${name.value}…" }
                    .onFailure { message.value = it.message ?: "" }
            })
        }
        if (message.value.isNotEmpty()) HintText(message.value)
        if (dirty.value) HintText("Changes not saved")
        if (adding.value) Palette(nodes, scale, pan, selected, adding, group, library)
        val target = nodes.firstOrNull { it.id == selected.value }
        if (library.isOpen) {
            val pick: (String, Map<String, String>) -> Unit = { key, params ->
                (StrategyParamsCallback(selected, scale, nodes, pan, adding) as (String, Map<String, String>) -> Any?)(key, params)
                library.close()
            }
            LibraryPicker(library, pick, query, nodes, target?.takeIf { accepts(it) }, selected, pan)
        }
        target?.let { NodeEditor(nodes, it, selected) }
    }
    val seen = remember { mutableStateOf(false) }
    LaunchedEffect(nodes.toList()) { if (seen.value) dirty.value = true; seen.value = true }
}

/** The palette: node types by group; Add puts one on the canvas. The server's indicators are in the library. */
@Composable
private fun Palette(
    nodes: SnapshotStateList<GNode>, scale: Float, pan: MutableState<Offset>, selected: MutableState<Int?>,
    adding: MutableState<Boolean>, group: MutableState<String>, library: SheetController,
) {
    val groups = listOf("source", "indicator", "logic", "signal")
    AppCard {
        SegmentTabs(groups, groups.indexOf(group.value), { fn0<Any>(SwitchCallable(groups[it], selected, group, 11))() })
        if (group.value == "indicator") AppButton("From the server's library", { adding.value = false; library.open() }, variant = ThemeVariant.Tonal)
        BUILDER_NODES.filter { it.group == group.value }.forEach { def ->
            AppButton("Add ${def.label}", fn0(StrategyBuilderNDefThunk(nodes, def, scale, pan, selected, adding)), variant = ThemeVariant.Ghost)
        }
    }
}

/** Whether [node] takes another input. */
private fun accepts(node: GNode) = node.def.inputs < 0 || node.inputs.size < node.def.inputs

/** The selected node: its parameters, its inputs (each can be cut) and Remove. */
@Suppress("UNCHECKED_CAST")
@Composable
private fun NodeEditor(nodes: SnapshotStateList<GNode>, node: GNode, selected: MutableState<Int?>) {
    AppCard {
        SectionTitle(node.def.label, Modifier.padding(bottom = Spacing.xs))
        node.def.params.forEach { p ->
            if (p.options.isNotEmpty()) {
                Text(p.label, style = appTheme().type.caption)
                Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
                    p.options.forEach { o ->
                        AppButton(o, fn0(DispatchLambda(nodes, node, p, o, 11)), variant = if (node.params[p.key] == o) ThemeVariant.Tonal else ThemeVariant.Ghost)
                    }
                }
            } else {
                val edit = if (node.def.group == "indicator") MultiRouter(nodes, node, p, 7) else MultiRouter(nodes, node, p.key, 6)
                AppTextField(node.params[p.key] ?: "", edit as (String) -> Unit, Modifier.fillMaxWidth(), placeholder = p.label)
            }
        }
        val byId = nodes.associateBy { it.id }
        node.inputs.map { java.util.AbstractMap.SimpleEntry(node.id, it) }.forEach { e ->
            key(fn1(UiRouteFn(12))(e)) {
                Row(verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
                    Text("From ${byId[e.value]?.def?.label ?: "?"} ${byId[e.value]?.operand ?: ""}", Modifier.weight(1f), style = appTheme().type.small)
                    AppButton("Cut", fn0(DispatchThunk(15, nodes, e)), variant = ThemeVariant.Ghost)
                }
            }
        }
        nodes.filter { it.id != node.id && accepts(it) && node.id !in it.inputs }.forEach { to ->
            AppButton("Feed into ${to.def.label} #${to.id}", { connect(nodes, to.id, node.id) }, variant = ThemeVariant.Ghost)
        }
        AppButton("Remove ${node.def.label}", fn0(DispatchThunk(16, nodes, node)), variant = ThemeVariant.Ghost)
    }
}

@Suppress("UNCHECKED_CAST")
private fun fn1(f: Any) = f as (Any?) -> Any?

/**
 * The server's indicator library: search, a filter (all, drawn over the price, in a pane of their
 * own) and the indicators; picking one calls [onPick] with its id and parameters, and Connect feeds
 * a new one into [target].
 */
@Suppress("UNCHECKED_CAST")
@Composable
private fun LibraryPicker(
    library: SheetController, onPick: (String, Map<String, String>) -> Unit, query: MutableState<String>,
    nodes: SnapshotStateList<GNode>, target: GNode?, selected: MutableState<Int?>, pan: MutableState<Offset>,
) {
    val filter = remember { mutableStateOf("All") }
    var catalogue by remember { mutableStateOf<Result<List<SrvInd>>?>(null) }
    LaunchedEffect(Unit) { catalogue = withContext(Dispatchers.IO) { runCatching { ServerIndicators.catalogue() } } }
    val filters = listOf("All", "Over price", "Own pane")
    AppCard {
        SectionTitle("Indicator library", Modifier.padding(bottom = Spacing.xs), trailing = { AppButton("Close", { library.close() }, variant = ThemeVariant.Ghost) })
        AppTextField(query.value, ActionFunction(12, query) as (String) -> Unit, Modifier.fillMaxWidth(), placeholder = "Search the library")
        SegmentTabs(filters, filters.indexOf(filter.value), { fn0<Any>(LabelledActionRouter(filter, 11, filters[it]))() })
        catalogue?.exceptionOrNull()?.let { HintText("The library did not load: ${it.message}") }
        if (catalogue == null) HintText("Loading the library…")
        catalogue?.getOrNull().orEmpty()
            .filter { (it.name.contains(query.value, true) || it.id.contains(query.value, true)) && (filter.value == "All" || it.overlay == (filter.value == "Over price")) }
            .forEach { ind ->
                Row(verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
                    AppButton("${ind.name} ${ind.params.values.joinToString(",") { v -> if (v % 1.0 == 0.0) v.toLong().toString() else v.toString() }}", fn0(DispatchThunk(13, onPick, ind)), Modifier.weight(1f), ThemeVariant.Ghost)
                    if (target != null) {
                        val def = indicatorDef(ind.id, ind.name, ind.params, ind.lines)
                        AppButton("Connect to ${target.def.label}", fn0(MarketBoardThunk(nodes, library, def, target, selected, pan, 2)), variant = ThemeVariant.Tonal)
                    }
                }
            }
    }
}

/** Draws the links: from each input's right edge to its node's left edge. */
fun drawNodeCanvas(nodes: SnapshotStateList<GNode>, scale: Float, pan: MutableState<Offset>, scope: DrawScope): Any = with(scope) {
    val byId = nodes.associateBy { it.id }
    val look = appTheme()
    nodes.forEach { n ->
        n.inputs.mapNotNull { byId[it] }.forEach { from ->
            val a = from.pos.value + pan.value + Offset(NODE_W * scale, NODE_H * scale / 2)
            val b = n.pos.value + pan.value + Offset(0f, NODE_H * scale / 2)
            drawLine(look.accent, a, b, strokeWidth = 2 * scale)
            drawCircle(look.accent, 3 * scale, b)
        }
    }
    Unit
}

/** Where [node] sits on the canvas, as its offset. */
fun nodeOffset(node: GNode, scale: Float, pan: MutableState<Offset>, density: Density): Any {
    val p = node.pos.value + pan.value
    return IntOffset(p.x.roundToInt(), p.y.roundToInt())
}

/** A drag moves [pos] (a node's place, or the canvas's pan). */
@JvmName("onDragMove")
fun onDragMove(pos: MutableState<Offset>, change: PointerInputChange, drag: Offset?): Any {
    change.consume()
    pos.value += drag ?: Offset.Zero
    return Unit
}

/** The library's pick: a node of indicator [key] with [params] goes on the canvas, selected; the palette shuts. */
fun addLibraryNode(
    nodes: SnapshotStateList<GNode>,
    scale: Float,
    selected: MutableState<Int?>,
    pan: MutableState<Offset>,
    adding: MutableState<Boolean>,
    key: String,
    params: Map<String, String>,
): Any {
    val numbers = params.filterKeys { it != "lines" }.mapValues { it.value.toDoubleOrNull() ?: 0.0 }
    val node = newNode(nodes, indicatorDef(key, key.uppercase(), numbers, params["lines"]?.split(',') ?: emptyList()), freeSpot(nodes, scale, pan.value))
    nodes += node
    selected.value = node.id
    adding.value = false
    return Unit
}

/** Feeds [from] into the node [to] when it takes another input. */
private fun connect(nodes: SnapshotStateList<GNode>, to: Int?, from: Int) {
    val i = nodes.indexOfFirst { it.id == to }
    if (i >= 0 && accepts(nodes[i])) nodes[i] = nodes[i].copy(inputs = nodes[i].inputs + from)
}

/** The palette opens or shuts; its search starts empty. */
fun togglePalette(adding: MutableState<Boolean>, query: MutableState<String>): Any {
    adding.value = !adding.value
    query.value = ""
    return Unit
}

/** A link's key: "node-input". */
fun entryKey(entry: Map.Entry<Int, Int>): Any = "${entry.key}-${entry.value}"

fun onNameChange(state: MutableState<String>, name: String): Any { state.value = name; return Unit }

/** A tap on a node selects it, or lets it go when selected. */
fun toggleNodeSelection(node: GNode, selected: MutableState<Int?>): Any {
    selected.value = if (selected.value == node.id) null else node.id
    return Unit
}

private fun replace(nodes: SnapshotStateList<GNode>, node: GNode, key: String, value: String) {
    val i = nodes.indexOfFirst { it.id == node.id }
    if (i >= 0) nodes[i] = nodes[i].copy(params = nodes[i].params + (key to value))
}

/** A choice parameter takes [option]. */
fun setParamOption(nodes: SnapshotStateList<GNode>, node: GNode, def: PDef, option: String): Any { replace(nodes, node, def.key, option); return Unit }

/** A free parameter takes [text]. */
fun setParam(nodes: SnapshotStateList<GNode>, node: GNode, key: String, text: String): Any { replace(nodes, node, key, text.trim()); return Unit }

/** An indicator's number takes [text], digits and a point only. */
fun setParamValue(nodes: SnapshotStateList<GNode>, node: GNode, def: PDef, text: String): Any {
    replace(nodes, node, def.key, text.filter { it.isDigit() || it == '.' })
    return Unit
}

/** A palette group was chosen. */
fun onSelect(group: MutableState<String>, selected: MutableState<Int?>, value: String): Any { group.value = value; return Unit }

/** A library filter was chosen. */
fun pick(state: MutableState<String>, label: String): Any { state.value = label; return Unit }

fun libraryQueryChange(state: MutableState<String>, query: String): Any { state.value = query; return Unit }

/** A library entry was picked: [callback] gets its id and parameters (and "lines" when it gives several). */
fun onLibraryItemClick(callback: (String, Map<String, String>) -> Unit, ind: SrvInd): Any {
    val params = ind.params.mapValues { (_, v) -> if (v % 1.0 == 0.0) v.toLong().toString() else v.toString() } +
        (if (ind.lines.size > 1) mapOf("lines" to ind.lines.joinToString(",")) else emptyMap())
    callback(ind.id, params)
    return Unit
}

/** Use in backtest: the graph's rules go to the backtest's setup through [onApply]. */
fun useGraphInBacktest(nodes: SnapshotStateList<GNode>, onApply: (String, List<GNode>, JsonObject) -> Any?, name: MutableState<String>, message: MutableState<String>): Any {
    graphRules(name.value, nodes).onSuccess { onApply(name.value, nodes.toList(), it); message.value = "${name.value} is in the backtest's setup" }
        .onFailure { message.value = it.message ?: "" }
    return Unit
}

/** Discard changes: back to the draft saved under the name (or an empty graph). */
fun discardGraphChanges(nodes: SnapshotStateList<GNode>, onApply: (String, List<GNode>, JsonObject) -> Any?, name: MutableState<String>, message: MutableState<String>): Any {
    val draft = loadDraft(name.value)
    nodes.clear()
    draft?.let { nodes.addAll(it) }
    message.value = if (draft != null) "Back to the saved ${name.value}" else "Nothing saved as ${name.value}; the graph is empty"
    return Unit
}

/** Connect: a new node of [def] feeds [node]; the library closes. */
fun onConnectNode(nodes: SnapshotStateList<GNode>, library: SheetController, def: NDef, node: GNode, selected: MutableState<Int?>, pan: MutableState<Offset>): Any {
    val scale = MarketsEnv.app.resources.displayMetrics.density
    val made = newNode(nodes, def, Offset((node.pos.value.x - 120 * scale).coerceAtLeast(0f), node.pos.value.y + 56 * scale * node.inputs.size))
    nodes += made
    connect(nodes, node.id, made.id)
    selected.value = node.id
    library.close()
    return Unit
}

/** Cut: the link [entry] (node to input) goes. */
fun cutLink(nodes: SnapshotStateList<GNode>, entry: Map.Entry<Int, Int>): Any {
    val i = nodes.indexOfFirst { it.id == entry.key }
    if (i >= 0) nodes[i] = nodes[i].copy(inputs = nodes[i].inputs - entry.value)
    return Unit
}

/** Remove: the node goes, and every link from it. */
fun removeNode(nodes: SnapshotStateList<GNode>, node: GNode): Any {
    nodes.removeAll { it.id == node.id }
    nodes.replaceAll { if (node.id in it.inputs) it.copy(inputs = it.inputs - node.id) else it }
    return Unit
}

/** Save: the graph is kept as a draft under [name] in the app's store. */
fun onSaveStrategy(nodes: SnapshotStateList<GNode>, name: String, message: MutableState<String>, saved: MutableState<List<String>>, selected: MutableState<Int?>, dirty: MutableState<Boolean>): Any {
    if (name.isBlank()) { message.value = "Name the strategy to save it"; return Unit }
    val all = drafts() + (name.trim() to nodes.map { SavedNode(it.id, it.def, it.params, it.inputs, it.pos.value.x, it.pos.value.y) })
    MarketsStore.kvPut(DRAFTS_KEY, MarketsStore.json.encodeToString(kotlinx.serialization.serializer<Map<String, List<SavedNode>>>(), all))
    saved.value = all.keys.toList()
    selected.value = null
    dirty.value = false
    message.value = "Saved ${name.trim()}"
    return Unit
}

/** Add: a node of [def] goes on the canvas in view, selected; the palette shuts. */
fun onAddNode(nodes: SnapshotStateList<GNode>, def: NDef, scale: Float, pan: MutableState<Offset>, selected: MutableState<Int?>, adding: MutableState<Boolean>): Any {
    val node = newNode(nodes, def, freeSpot(nodes, scale, pan.value))
    nodes += node
    selected.value = node.id
    adding.value = false
    return Unit
}
