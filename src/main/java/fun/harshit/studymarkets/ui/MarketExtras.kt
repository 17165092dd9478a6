package `fun`.harshit.studymarkets.ui

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.Density

/** A macro reading of the strip: the market it opens, its label, last value and change in percent. */
class Macro(val symbol: String, val label: String, val value: Double, val changePct: Double)

@Composable
fun recomposeExtrasScreen(changed: Int): Any = TODO("#8")

@Composable
fun recomposeExtrasPanel(changed: Int): Any = TODO("#8")

@Composable
fun recomposeExtrasCard(changed: Int): Any = TODO("#8")

@Composable
fun recomposeExtrasList(changed: Int): Any = TODO("#8")

@Composable
fun recomposeExtrasRow(changed: Int): Any = TODO("#8")

@Composable
fun restartExtrasPanel(content: @Composable () -> Unit, flags: Int): Any = TODO("#8")

@Composable
fun restartExtrasCard(content: @Composable () -> Unit, flags: Int): Any = TODO("#8")

fun drawBar(scope: BoxWithConstraintsScope, value: State<Float>, density: Density): Any = TODO("#8")

fun onMacroClick(select: (String, String) -> Unit, macro: Macro): Any = TODO("#8")

fun onValueChange(value: Float): Any = TODO("#8")

fun onTradeCalcFirstFieldChange(state: MutableState<String>, value: String): Any = TODO("#8")

fun onTradeCalcSecondFieldChange(state: MutableState<String>, value: String): Any = TODO("#8")

fun onTradeCalcThirdFieldChange(state: MutableState<String>, value: String): Any = TODO("#8")

fun onTradeCalcFourthFieldChange(state: MutableState<String>, value: String): Any = TODO("#8")

fun onTradeCalcFifthFieldChange(state: MutableState<String>, value: String): Any = TODO("#8")
