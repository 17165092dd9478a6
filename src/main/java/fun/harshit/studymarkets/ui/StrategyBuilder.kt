package `fun`.harshit.studymarkets.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.unit.Density
import app.ui.SheetController
import kotlinx.serialization.json.JsonObject

/** A parameter of a node type: its [key], [label], [default] and, for a choice, its [options]. */
data class PDef(val key: String, val label: String, val default: String, val options: List<String> = emptyList())

/** A node type of the builder: [group] is "source", "indicator", "logic" or "signal"; it takes [inputs] inputs. */
data class NDef(val type: String, val label: String, val group: String, val inputs: Int, val params: List<PDef> = emptyList())

/** A node of the graph: its type, parameters, the ids of the nodes feeding it, and where it sits (dp). */
data class GNode(val id: Int, val def: NDef, val params: Map<String, String>, val inputs: List<Int>, val pos: MutableState<Offset> = mutableStateOf(Offset.Zero))

@Composable fun builderFrame(onClose: () -> Unit, content: @Composable () -> Unit, flags: Int): Any = TODO("#10")
@Composable fun strategyBuilderContent(
    name: String,
    nodes: List<GNode>,
    onClose: () -> Unit,
    onApply: (String, List<GNode>, JsonObject) -> Unit,
    onRun: (String, List<GNode>, JsonObject) -> Unit,
    flags: Int,
): Any = TODO("#10")

fun drawNodeCanvas(nodes: SnapshotStateList<GNode>, scale: Float, pan: MutableState<Offset>, scope: DrawScope): Any = TODO("#10")
fun onNodeDrag(node: GNode, scale: Float, pan: MutableState<Offset>, density: Density): Any = TODO("#10")
@JvmName("onLayout")
fun onLayout(pos: MutableState<Offset>, change: PointerInputChange, drag: Offset?): Any = TODO("#10")
fun updateNodeParams(
    nodes: SnapshotStateList<GNode>,
    scale: Float,
    selected: MutableState<Int?>,
    pan: MutableState<Offset>,
    sheet: MutableState<Boolean>,
    key: String,
    params: Map<String, String>,
): Any = TODO("#10")
@JvmName("onAction")
fun builderAction(sheet: MutableState<Boolean>, query: MutableState<String>): Any = TODO("#10")
fun entryKey(entry: Map.Entry<Int, Int>): Any = TODO("#10")
fun onNameChange(state: MutableState<String>, name: String): Any = TODO("#10")
fun onNodeUpdate(node: GNode, selected: MutableState<Int?>): Any = TODO("#10")
fun handleNode(nodes: SnapshotStateList<GNode>, node: GNode, def: PDef, option: String): Any = TODO("#10")
fun setParam(nodes: SnapshotStateList<GNode>, node: GNode, key: String, text: String): Any = TODO("#10")
fun setParamValue(nodes: SnapshotStateList<GNode>, node: GNode, def: PDef, text: String): Any = TODO("#10")
fun onSelect(group: MutableState<String>, selected: MutableState<Int?>, value: String): Any = TODO("#10")
fun pick(state: MutableState<String>, label: String): Any = TODO("#10")
@JvmName("onQueryChange")
fun libraryQueryChange(state: MutableState<String>, query: String): Any = TODO("#10")
fun onLibraryItemClick(callback: (String, Map<String, String>) -> Unit, ind: Any): Any = TODO("#10")
fun onConfirmEdit(nodes: SnapshotStateList<GNode>, onApply: (String, List<GNode>, JsonObject) -> Unit, name: MutableState<String>, message: MutableState<String>): Any = TODO("#10")
fun onCancelEdit(nodes: SnapshotStateList<GNode>, onApply: (String, List<GNode>, JsonObject) -> Unit, name: MutableState<String>, message: MutableState<String>): Any = TODO("#10")
fun onConnectNode(nodes: SnapshotStateList<GNode>, sheet: SheetController, def: NDef, node: GNode, selected: MutableState<Int?>, pan: MutableState<Offset>): Any = TODO("#10")
fun onEntryAction(nodes: SnapshotStateList<GNode>, entry: Map.Entry<Int, Int>): Any = TODO("#10")
fun onNodeAction(nodes: SnapshotStateList<GNode>, node: GNode): Any = TODO("#10")
fun onSaveStrategy(nodes: SnapshotStateList<GNode>, name: String, message: MutableState<String>, drafts: MutableState<List<String>>, selected: MutableState<Int?>, dirty: MutableState<Boolean>): Any = TODO("#10")
fun onAddNode(nodes: SnapshotStateList<GNode>, def: NDef, scale: Float, pan: MutableState<Offset>, selected: MutableState<Int?>, sheet: MutableState<Boolean>): Any = TODO("#10")
