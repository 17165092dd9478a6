/*
 * Builds the market extras: a fear and greed gauge, a 24-hour liquidations list, a scrolling strip
 * of macro markets and a trade calculator. The gauge, the list and the strip each keep a data
 * holder and an error holder, hand both to BoardLoad with a MarketsStore call, and draw through
 * BoardLoaded once a value is there. The calculator keeps its five inputs as saveable text and
 * reruns tradeCalc on every recomposition, so the figures follow each keystroke. The panel and
 * card wrappers set the shared layout around the extras' content.
 */
@file:Suppress("UNCHECKED_CAST")

package `fun`.harshit.studymarkets.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import app.ui.AppCard
import app.ui.AppTextField
import app.ui.Corners
import app.ui.HintText
import app.ui.ScreenRouteLambda
import app.ui.SectionTitle
import app.ui.Spacing
import app.ui.StatGrid
import app.ui.appTheme
import app.ui.panel
import app.ui.pressable
import app.ui.tabularFigures
import `fun`.harshit.studymarkets.MarketsStore
import `fun`.harshit.studymarkets.data.MarketBoard
import kotlin.math.abs
import kotlin.math.roundToInt

/** A market of the macro strip and the hub: its symbol, name, group, last close and change on the day in percent. */
class Macro(val symbol: String, val label: String, val group: String, val value: Double, val changePct: Double)

/** The fear and greed gauge of the crypto market. */
@Composable
fun FearGreedBar() = asContent(ScreenRouteLambda(0, 7))()

/** The liquidations of the last 24 h. */
@Composable
fun LiquidationsFeed() = asContent(ScreenRouteLambda(0, 9))()

/** The macro strip. */
@Composable
fun MacroStrip() = asContent(ScreenRouteLambda(0, 10))()

/** The hub's extras. */
@Composable
fun MarketExtras() = asContent(ScreenRouteLambda(0, 6))()

/** The trade calculator. */
@Composable
fun TradeCalcCard() = asContent(ScreenRouteLambda(0, 8))()

/** The extras' panel. */
@Composable
fun ExtrasPanel(content: @Composable () -> Unit) = asContent(MarketBinaryDispatch(0, 1, asJava(content)))()

/** The extras' card. */
@Composable
fun ExtrasCard(content: @Composable () -> Unit) = asContent(MarketBinaryDispatch(0, 2, asJava(content)))()

/** The hub's extras: its tools. */
@Composable
fun recomposeMarketExtras(changed: Int): Any {
    /**
     * The hub's tools section is a title followed by the trade calculator card.
     */
    SectionTitle("Tools")
    TradeCalcCard()
    return Unit
}

/** The fear and greed gauge: the value, its label and a needle on a bar from fear to greed. */
@Composable
fun recomposeFearGreed(changed: Int): Any {
    // Both holders are remembered, so a loaded pair of gauge value and label stays across
    // recompositions instead of starting empty each time.
    val data = remember { mutableStateOf<Pair<Int, String>?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    BoardLoad(data, error) { MarketsStore.fearGreed() }
    ExtrasPanel {
        Text("Fear & greed", color = appTheme().ink, style = appTheme().type.title)
        BoardLoaded(data.value, error.value) { (value, label) ->
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
                Text("$value", color = appTheme().ink, style = appTheme().type.headline.merge(tabularFigures()))
                // The label is coloured by the value. For example, 30 is under 45 and takes the
                // loss colour, 70 is over 55 and takes the gain colour, and 45 to 55 stays muted.
                Text(label, color = if (value < 45) lossC else if (value > 55) gainC else appTheme().inkMuted, style = appTheme().type.body)
            }
            // The needle eases toward the value as a fraction of 100, so a reading of 62 animates
            // to 0.62 of the bar.
            val position = animateFloatAsState(value / 100f, label = "fear and greed")
            // BoxWithConstraints gives the needle's offset the bar's measured maxWidth.
            BoxWithConstraints(Modifier.fillMaxWidth().height(16.dp)) {
                // The track is a rounded strip across the full width, shaded from the loss colour
                // through the warning colour to the gain colour.
                Box(
                    Modifier.fillMaxWidth().height(Spacing.sm).align(Alignment.Center).clip(Corners.pill)
                        .background(Brush.horizontalGradient(listOf(lossC, appTheme().warn, gainC))),
                )
                // The offset lambda is cast from MultiFunction, given this constraints scope and
                // the animated state. The lambda form of offset is evaluated at placement, so the
                // needle moves with the animation.
                Box(Modifier.offset(MultiFunction(0, this, position) as Density.() -> IntOffset).size(NEEDLE, 16.dp).background(appTheme().ink))
            }
        }
    }
    return Unit
}

/**
 * The needle's width is subtracted from the bar width in needleOffset, so a value of 1 puts the
 * needle flush with the right edge rather than past it.
 */
private val NEEDLE = 4.dp

/** The needle's place on the gauge for [value] (0 to 1) of the way along. */
fun needleOffset(scope: BoxWithConstraintsScope, value: State<Float>, density: Density): Any =
    with(density) { IntOffset(((scope.maxWidth - NEEDLE).toPx() * value.value.coerceIn(0f, 1f)).roundToInt(), 0) }

/** The liquidations of the last 24 h: their total, then the largest, the side liquidated and the amount. */
@Composable
fun recomposeLiquidations(changed: Int): Any {
    // The loaded pair holds rows of symbol, side and USD amount, plus the 24-hour total.
    val data = remember { mutableStateOf<Pair<List<Triple<String, String, Double>>, Double>?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    BoardLoad(data, error) { MarketsStore.liquidations() }
    ExtrasPanel {
        Text("Liquidations, 24 h", color = appTheme().ink, style = appTheme().type.title)
        BoardLoaded(data.value, error.value) { (rows, total) ->
            HintText("${usdShort(total)} in all")
            rows.forEach { (symbol, side, usd) ->
                Row(Modifier.fillMaxWidth()) {
                    Text(symbol, Modifier.weight(1f), color = appTheme().ink, style = appTheme().type.body)
                    // Only the side text "longs" takes the loss colour. Any other side text takes
                    // the gain colour.
                    Text(side, Modifier.weight(1f), color = if (side == "longs") lossC else gainC, style = appTheme().type.body)
                    Text(usdShort(usd), color = appTheme().ink, style = appTheme().type.body.merge(tabularFigures()))
                }
            }
        }
    }
    return Unit
}

/** Dollars in few characters: "$1.2B", "$340.5M", "$12.3K". */
fun usdShort(v: Double): String = when {
    // For example, 1.234e9 gives "$1.2B", 340_500_000 gives "$340.5M", and 999 falls through to
    // the last branch as "$999".
    abs(v) >= 1e9 -> "$%.1fB".format(v / 1e9)
    abs(v) >= 1e6 -> "$%.1fM".format(v / 1e6)
    abs(v) >= 1e3 -> "$%.1fK".format(v / 1e3)
    else -> "$%.0f".format(v)
}

/** The macro strip: every market's last value and change on the day; a tap opens it through the hub. */
@Composable
fun recomposeMacroStrip(changed: Int): Any {
    val data = remember { mutableStateOf<List<Macro>?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    BoardLoad(data, error) { MarketsStore.macro() }
    // The tap target comes from LocalMarketPick, so the hub that provides it decides what opening
    // a market does.
    val select = LocalMarketPick.current
    // The change text comes from this function, which is cast from UiRouteFn(4) and called with
    // the day's change as a Float.
    val change = UiRouteFn(4) as (Float) -> Any
    BoardLoaded(data.value, error.value) { rows ->
        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
            rows.forEach { m ->
                Column(
                    Modifier.background(appTheme().raisedSurface, Corners.control).pressable(DispatchThunk(2, select, m) as () -> Unit)
                        .padding(horizontal = Spacing.sm, vertical = Spacing.xs),
                ) {
                    Text(m.label, color = appTheme().inkMuted, maxLines = 1, style = appTheme().type.small)
                    Text(priceShort(m.value), color = appTheme().ink, style = appTheme().type.body.merge(tabularFigures()))
                    // A change of exactly zero counts as a gain for colour.
                    Text(change(m.changePct.toFloat()).toString(), color = if (m.changePct >= 0) gainC else lossC, style = appTheme().type.small)
                }
            }
        }
    }
    return Unit
}

/** A tile of the strip: opens its market. */
fun onMacroClick(select: (String, String) -> Unit, macro: Macro): Any {
    // The picker gets the symbol and the label, in that order.
    select(macro.symbol, macro.label)
    return Unit
}

/** A change on the day as the strip shows it: "+0.42%". */
fun dayChangeText(value: Float): Any = "%+.2f%%".format(value)

/** The trade calculator: account, risk, entry, stop and target in; position size, value, risk and reward out. */
@Composable
fun recomposeTradeCalc(changed: Int): Any {
    // rememberSaveable keeps each typed field through a configuration change, unlike the remember
    // holders used elsewhere.
    val account = rememberSaveable { mutableStateOf("") }
    val risk = rememberSaveable { mutableStateOf("") }
    val entry = rememberSaveable { mutableStateOf("") }
    val stop = rememberSaveable { mutableStateOf("") }
    val target = rememberSaveable { mutableStateOf("") }
    ExtrasCard {
        Text("Trade calculator", color = appTheme().ink, style = appTheme().type.title)
        AppTextField(account.value, StringSwitchUnary(21, account) as (String) -> Unit, Modifier.fillMaxWidth(), placeholder = "Account size")
        AppTextField(risk.value, StringSwitchUnary(20, risk) as (String) -> Unit, Modifier.fillMaxWidth(), placeholder = "Risk per trade, %")
        AppTextField(entry.value, StringSwitchUnary(23, entry) as (String) -> Unit, Modifier.fillMaxWidth(), placeholder = "Entry price")
        AppTextField(stop.value, StringSwitchUnary(22, stop) as (String) -> Unit, Modifier.fillMaxWidth(), placeholder = "Stop price")
        AppTextField(target.value, StringSwitchUnary(24, target) as (String) -> Unit, Modifier.fillMaxWidth(), placeholder = "Target price")
        // The values are read in tradeCalc's parameter order: account, risk, entry, stop and
        // target. Reordering this list would feed the wrong numbers in.
        val fields = listOf(account, risk, entry, stop, target).map { it.value }
        // While every field is blank, a hint shows. Once any field has text, tradeCalc runs, and
        // the message of its first refusal, such as a still-empty field, shows in place of the
        // grid.
        if (fields.all { it.isBlank() }) HintText("Enter the account size, the risk in percent and the three prices.")
        else runCatching { tradeCalc(fields[0], fields[1], fields[2], fields[3], fields[4]) }
            .fold({ StatGrid(it, columns = 2) }, { HintText(it.message.orEmpty()) })
    }
    return Unit
}

/**
 * The trade calculator: the position that loses [riskPct] percent of [account] at the stop, and what
 * it makes at the target. A long trade has its stop below the entry, a short one above. An empty or
 * non-numeric field, or prices that make no trade, are refused with their message.
 */
fun tradeCalc(account: String, riskPct: String, entry: String, stop: String, target: String): List<Pair<String, String>> {
    // Each field is trimmed and parsed, and must be above zero. Zero, a negative number, blank
    // text or non-numeric text all throw with that field's name in the message.
    fun num(text: String, name: String) = text.trim().toDoubleOrNull()?.takeIf { it > 0 } ?: throw IllegalArgumentException("$name must be a number above 0.")
    val a = num(account, "The account size")
    val r = num(riskPct, "The risk")
    val e = num(entry, "The entry price")
    val s = num(stop, "The stop price")
    val t = num(target, "The target price")
    // A risk over 100% is refused; the lower bound is already enforced by num.
    require(r <= 100) { "The risk must be at most 100%." }
    // A stop equal to the entry would make the price distance zero and the division below
    // infinite.
    require(s != e) { "The stop must differ from the entry." }
    // The side follows the stop: a stop under the entry means long, one over it means short.
    val long = s < e
    // The target must lie on the profitable side of the entry for that side.
    require(if (long) t > e else t < e) { if (long) "The target of a long trade must be above the entry." else "The target of a short trade must be below the entry." }
    // Worked example: account 10000, risk 1, entry 100, stop 95 and target 110. The risk is 100,
    // the units are 100 / 5 = 20, the reward is 20 × 10 = 200, the position value is 2000 and
    // reward to risk is 2.00.
    val loss = a * r / 100
    val units = loss / abs(e - s)
    val gain = units * abs(t - e)
    // Money is grouped with separators and shown with two decimals, in the default locale.
    fun money(v: Double) = "%,.2f".format(v)
    return listOf(
        "Side" to if (long) "Long" else "Short",
        "Position size" to MarketBoard.num(Math.round(units * 10_000) / 10_000.0),
        "Position value" to money(units * e),
        "Risk" to money(loss),
        "Reward" to money(gain),
        "Reward to risk" to "%.2f".format(gain / loss),
    )
}

/**
 * Lays out the panel's content in a full-width column with a large top gap, the panel modifier and
 * small spacing between children.
 */
@Composable
fun restartExtrasPanel(content: @Composable () -> Unit, flags: Int): Any {
    Column(Modifier.fillMaxWidth().padding(top = Spacing.lg).panel(), verticalArrangement = Arrangement.spacedBy(Spacing.sm)) { content() }
    return Unit
}

/**
 * Wraps the content in an AppCard whose column spaces the children by the small gap.
 */
@Composable
fun restartExtrasCard(content: @Composable () -> Unit, flags: Int): Any {
    AppCard { Column(verticalArrangement = Arrangement.spacedBy(Spacing.sm)) { content() } }
    return Unit
}

/**
 * The five calculator field handlers all delegate to onBoardsQueryChange with the field's state
 * and the new text.
 */
fun onAccountSizeChange(state: MutableState<String>, value: String): Any = onBoardsQueryChange(state, value)

fun onRiskPctChange(state: MutableState<String>, value: String): Any = onBoardsQueryChange(state, value)

fun onEntryPriceChange(state: MutableState<String>, value: String): Any = onBoardsQueryChange(state, value)

fun onStopPriceChange(state: MutableState<String>, value: String): Any = onBoardsQueryChange(state, value)

fun onTargetPriceChange(state: MutableState<String>, value: String): Any = onBoardsQueryChange(state, value)
