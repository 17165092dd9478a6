package `fun`.harshit.studymarkets.ui

import android.content.Context
import android.webkit.WebView
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.LayoutCoordinates
import app.ui.SheetController
import app.ui.Toaster
import `fun`.harshit.studymarkets.MarketsStore
import `fun`.harshit.studymarkets.data.PDash
import `fun`.harshit.studymarkets.data.PData
import `fun`.harshit.studymarkets.data.PDs
import `fun`.harshit.studymarkets.data.PLine
import `fun`.harshit.studymarkets.data.PLogs
import `fun`.harshit.studymarkets.data.PPanel
import `fun`.harshit.studymarkets.data.PSeries
import `fun`.harshit.studymarkets.data.PTable
import kotlinx.coroutines.CoroutineScope

// TODO(#11): the Plot tab.
fun plotItems(scope: LazyListScope) {}

@Composable fun recomposePlot(changed: Int): Any = TODO("#11")

fun onListChange(state: MutableState<List<String>>, list: List<String>): Any = TODO("#11")
fun onStateChange(state: MutableState<LayoutCoordinates?>, coords: LayoutCoordinates): Any = TODO("#11")
fun onTextChange(state: MutableState<String>, text: String): Any = TODO("#11")
fun handleDashState(open: MutableState<String?>, editing: MutableState<PPanel?>, query: MutableState<String>, dash: PDash): Any = TODO("#11")
fun combineStates(from: MutableFloatState, to: MutableFloatState): Any = TODO("#11")
fun applyScale(zoom: MutableFloatState, from: MutableFloatState, to: MutableFloatState, factor: Float): Any = TODO("#11")
fun setRange(from: MutableFloatState, to: MutableFloatState, fraction: Float): Any = TODO("#11")
fun lineLabel(name: String, value: Double?, line: PLine): Any = TODO("#11")
fun openDash(open: MutableState<String?>, editing: MutableState<PPanel?>, query: MutableState<String>, dash: PDash): Any = TODO("#11")
fun editPanel(dash: PDash, editing: MutableState<PPanel?>, target: MutableState<PDash?>, panel: PPanel): Any = TODO("#11")
fun togglePlotState(state: MutableIntState): Any = TODO("#11")
fun onSliderChange(key: String, value: Float): Any = TODO("#11")
fun onSliderCommit(key: String, value: Float): Any = TODO("#11")
fun onContextText(context: Context, text: String): Any = TODO("#11")
fun configureWebView(view: WebView): Any = TODO("#11")
/** RingRouter's PlotUi ring; its JVM name is drawRing, as PlotVizB's is. */
@JvmName("drawRing") fun drawCardRing(items: List<Pair<String, Double>>, ratio: Double, scale: State<Float>, scope: DrawScope): Any = TODO("#11")

/**
 * PlotChartFn's restart of ChartList. With its 16 parameters the composable takes two changed
 * flags, which the Java passes before the composer, so this takes the composer itself.
 */
fun chartListRestart(
    list: List<PDash>, title: String, subtitle: String, enabled: Boolean, count: Int,
    onFirst: (String) -> Unit, onFirstAction: () -> Unit, onSecond: (String) -> Unit, onSecondAction: () -> Unit,
    onThird: (PDash) -> Unit, onThirdAction: () -> Unit, onFourth: () -> Unit, onFifth: () -> Unit,
    onSixth: () -> Unit, onSeventh: () -> Unit, onEighth: (PDash) -> Unit, changed: Int, changed1: Int,
    composer: Composer, flags: Int,
): Any {
    val content: @Composable () -> Unit = { TODO("#11") }
    @Suppress("UNCHECKED_CAST")
    (content as (Composer, Int) -> Unit)(composer, flags)
    return Unit
}
@Composable fun restartSeriesRow(series: PSeries, label: String, lower: Double?, upper: Double?, items: List<String>, flags: Int): Any = TODO("#11")
@Composable fun restartSeriesChart(series: PSeries, label: String, lower: Double?, upper: Double?, items: List<String>, flags: Int): Any = TODO("#11")
@Composable fun restartTableRows(table: PTable, flags: Int): Any = TODO("#11")
@Composable fun restartTableColumns(table: PTable, flags: Int): Any = TODO("#11")
@Composable fun tableGridRestart(table: PTable, name: String, changed: Int): Any = TODO("#11")
@Composable fun tableHeaderRestart(table: PTable, name: String, changed: Int): Any = TODO("#11")
@Composable fun tableCardRestart(table: PTable, name: String, changed: Int): Any = TODO("#11")
@Composable fun tableRowsRestart(table: PTable, name: String, changed: Int): Any = TODO("#11")
@Composable fun logsBodyRestart(logs: PLogs, changed: Int): Any = TODO("#11")
@Composable fun logsHeaderRestart(logs: PLogs, changed: Int): Any = TODO("#11")
@Composable fun panelCardRestart(panel: PPanel, data: PData, scale: Float, onOpen: () -> Unit, onEdit: () -> Unit, changed: Int): Any = TODO("#11")
@Composable fun panelBodyRestart(panel: PPanel, data: PData, scale: Float, onOpen: () -> Unit, onEdit: () -> Unit, changed: Int): Any = TODO("#11")
@Composable fun labelTextRestart(text: String, size: Float, changed: Int): Any = TODO("#11")
@Composable fun captionTextRestart(text: String, size: Float, changed: Int): Any = TODO("#11")
@Composable fun titledBlockRestart(title: String, changed: Int, default: Int): Any = TODO("#11")
@Composable fun actionChip(label: String, onClick: () -> Unit, changed: Int): Any = TODO("#11")

// The lambdas of PlotHome, PlotToolbar, PlotPanelCard, PanelEditor, SourcesSheet, DetectSection, JsonSheet, LogsView, FundingCompare and PreviewDialog.
fun handleDetect(onFormat: (String) -> Unit, path: String, onError: (String) -> Unit, status: MutableState<String>): Any = TODO("#11")
fun onCompareAction(store: MarketsStore, state: MutableState<Any?>): Any = TODO("#11")
fun onCompareRefresh(store: MarketsStore, state: MutableState<Any?>): Any = TODO("#11")
fun updateFunding(holder: State<Float>, scope: GraphicsLayerScope): Any = TODO("#11")
fun handleJson(onImport: (PDash) -> Unit, onDismiss: () -> Unit, text: MutableState<String>, error: MutableState<String?>): Any = TODO("#11")
fun handleDashList(context: Context, toaster: Toaster, dash: PDash, dashes: List<PDash>): Any = TODO("#11")
fun onJsonChange(state: MutableState<String>, text: String): Any = TODO("#11")
fun onSheetAction(context: Context, state: MutableState<String>): Any = TODO("#11")
fun selectLevel(state: MutableState<String>, level: String): Any = TODO("#11")
fun dismissMenu(state: MutableState<Boolean>): Any = TODO("#11")
fun selectEditorOption(state: MutableState<PPanel>, value: String): Any = TODO("#11")
fun onTitleChange(text: String): Any = TODO("#11")
fun setTitle(state: MutableState<PPanel>, text: String): Any = TODO("#11")
fun setSubtitle(state: MutableState<PPanel>, text: String): Any = TODO("#11")
fun setSourceKey(state: MutableState<PPanel>, text: String): Any = TODO("#11")
fun setXKey(state: MutableState<PPanel>, text: String): Any = TODO("#11")
fun setYKey(state: MutableState<PPanel>, text: String): Any = TODO("#11")
fun setGroupKey(state: MutableState<PPanel>, text: String): Any = TODO("#11")
fun setSeriesKey(state: MutableState<PPanel>, text: String): Any = TODO("#11")
fun setLabelKey(state: MutableState<PPanel>, text: String): Any = TODO("#11")
fun setColorKey(state: MutableState<PPanel>, text: String): Any = TODO("#11")
fun setFilterText(state: MutableState<PPanel>, text: String): Any = TODO("#11")
fun setSortKey(state: MutableState<PPanel>, text: String): Any = TODO("#11")
fun setLimitText(state: MutableState<PPanel>, text: String): Any = TODO("#11")
fun setFormatText(state: MutableState<PPanel>, text: String): Any = TODO("#11")
fun setUnitText(state: MutableState<PPanel>, text: String): Any = TODO("#11")
fun setMinText(state: MutableState<PPanel>, text: String): Any = TODO("#11")
fun setMaxText(state: MutableState<PPanel>, text: String): Any = TODO("#11")
fun setSpanText(state: MutableIntState, text: String): Any = TODO("#11")
fun setKind(state: MutableState<PPanel>, menu: MutableState<Boolean>, option: MutableState<String>, kind: String): Any = TODO("#11")
fun setOption(state: MutableState<PPanel>, key: String, value: String): Any = TODO("#11")
fun toggleSeries(selected: List<String>, name: String): Any = TODO("#11")
fun selectPanel(dash: PDash, index: Int, selected: MutableState<Int>, preview: MutableState<String?>): Any = TODO("#11")
fun setQuery(state: MutableState<String>, text: String): Any = TODO("#11")
fun showEditor(state: MutableState<Boolean>): Any = TODO("#11")
fun onAction(editing: MutableState<PPanel?>, target: MutableState<PDash?>): Any = TODO("#11")
fun onOpenPanel(dash: PDash, toaster: Toaster, panel: PPanel, open: MutableState<PPanel?>, index: Int): Any = TODO("#11")
fun onPanelAction(panel: PPanel, state: MutableState<PPanel?>): Any = TODO("#11")
fun updatePanelSource(source: String, index: Int, panel: PPanel, state: MutableState<PDash?>): Any = TODO("#11")
fun updatePanel(dash: PDash, index: Int, panel: PPanel, state: MutableState<PDash?>): Any = TODO("#11")
fun movePanel(index: Int, dash: PDash, state: MutableState<PDash?>): Any = TODO("#11")
fun removePanel(index: Int, dash: PDash, state: MutableState<PDash?>): Any = TODO("#11")
fun openSources(state: MutableState<Boolean>): Any = TODO("#11")
fun openLogs(state: MutableState<Boolean>): Any = TODO("#11")
fun openMenu(state: MutableState<Boolean>): Any = TODO("#11")
fun closeMenu(state: MutableState<Boolean>): Any = TODO("#11")
fun handleDash(context: Context, toaster: Toaster, dash: PDash, open: MutableState<String?>): Any = TODO("#11")
fun onPrimaryAction(name: MutableState<String>, open: MutableState<String?>): Any = TODO("#11")
fun onSecondaryAction(name: MutableState<String>, open: MutableState<String?>): Any = TODO("#11")
fun onToggle(store: MarketsStore, state: MutableState<Boolean>, on: Boolean): Any = TODO("#11")
fun setPinned(dash: PDash, store: MarketsStore, version: MutableIntState, pinned: Boolean): Any = TODO("#11")
fun renameDash(dash: PDash, store: MarketsStore, state: MutableState<String?>, name: String): Any = TODO("#11")
fun setDashName(state: MutableState<String>, text: String): Any = TODO("#11")
fun setNewDashName(state: MutableState<String>, text: String): Any = TODO("#11")
fun updatePanelCard(holder: State<Float>, scope: GraphicsLayerScope): Any = TODO("#11")
fun onPanelCardAction(state: MutableIntState): Any = TODO("#11")
fun onPanelCardClick(state: MutableIntState): Any = TODO("#11")
fun onPanelCardDismiss(state: MutableIntState): Any = TODO("#11")
fun toggleMenu(state: MutableState<Boolean>): Any = TODO("#11")
fun openToolbarMenu(onMenu: (Boolean) -> Unit): Any = TODO("#11")
fun closeToolbarMenu(onMenu: (Boolean) -> Unit): Any = TODO("#11")
fun openPicker(state: MutableState<Boolean>): Any = TODO("#11")
fun closePicker(state: MutableState<Boolean>): Any = TODO("#11")
fun onDashClick(onPick: (PDash) -> Unit, dash: PDash): Any = TODO("#11")
fun onOptionText(label: String, enabled: Boolean, value: String): Any = TODO("#11")
fun selectOption(onClose: () -> Unit, onPick: (String) -> Unit, option: String): Any = TODO("#11")
fun onPreview(context: Context, toaster: Toaster, text: String): Any = TODO("#11")
fun handleSource(onPick: (PDs) -> Unit, sources: List<PDs>, sheet: SheetController, ds: PDs): Any = TODO("#11")
fun onSource(scope: CoroutineScope, ds: PDs, status: MutableState<String>): Any = TODO("#11")
fun onSourceClick(onEdit: (PDs) -> Unit, ds: PDs): Any = TODO("#11")
fun showAddForm(state: MutableState<Boolean>): Any = TODO("#11")
fun hideAddForm(state: MutableState<Boolean>): Any = TODO("#11")
fun onSourceChange(text: String): Any = TODO("#11")
fun setSourceName(state: MutableState<PDs>, text: String): Any = TODO("#11")
fun setSourcePath(state: MutableState<PDs>, text: String): Any = TODO("#11")
fun setSourceSymbol(state: MutableState<PDs>, text: String): Any = TODO("#11")
fun setSourceField(state: MutableState<PDs>, text: String): Any = TODO("#11")
