/*
 * Renders the crypto market panel for one list of perpetual contracts. It shows a breadth summary,
 * market widgets, BTC and ETH tiles and four top-five boards, then either a volume-weighted
 * heatmap or a sortable list, and ends with a funding explainer toggle. The caller owns the view
 * and sort MutableState holders and the onOpen callback. Because invoke reads both states during
 * composition, changing either one recomposes the body with the matching branch. Row clicks, tab
 * changes and chip taps go to router objects cast to function types, which the file-wide
 * unchecked-cast suppression covers. The companion holds small state and callback helpers,
 * including the factory for the funding toggle state.
 */
@file:Suppress("UNCHECKED_CAST")

package `fun`.harshit.studymarkets.ui

import `fun`.harshit.studymarkets.data.PerpRow
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.ui.AppCard
import app.ui.Corners
import app.ui.HintText
import app.ui.SectionTitle
import app.ui.SegmentTabs
import app.ui.Sizes
import app.ui.Spacing
import app.ui.StatGrid
import app.ui.ToggleChip
import app.ui.appTheme
import app.ui.panel
import app.ui.pressable
import app.ui.tabularFigures
import kotlin.math.max
import kotlin.math.sqrt

/**
 * Body of the crypto panel for one loaded list of perpetuals.
 */
internal class CryptoPanelContent(
    private val view: MutableState<String>,
    private val onOpen: (String) -> Unit,
    private val sort: MutableState<String>,
) {
    /**
     * Builds the whole panel from perps in the order given. Everything derived here is recomputed
     * on each recomposition, and nothing is cached between calls.
     */
    @Composable
    operator fun invoke(perps: List<PerpRow>) {
        val up = perps.count { it.change24 >= 0 }
        val total = perps.size
        // Integer division truncates, so 2 of 3 rising gives 66, not 67. An empty list gives 50,
        // which falls in the Mixed band.
        val upPercent = if (total > 0) up * 100 / total else 50
        // The average of an empty list is NaN, so the funding stat shows NaN when there are no
        // perpetuals.
        val avgFunding = perps.map { it.fundingPct }.average()
        // Converts quote volume to billions for the stat grid, so 12,340,000,000 shows as $12.3B.
        val totalVol = perps.sumOf { it.quoteVol } / 1e9
        // The 65 and 35 cut-offs are inclusive. With 13 of 20 up, upPercent is exactly 65 and
        // reads Risk on.
        val mood = when {
            upPercent >= 65 -> "Risk on"
            upPercent <= 35 -> "Risk off"
            else -> "Mixed"
        }
        val down = total - up
        Column(
            modifier = Modifier.padding(top = Spacing.lg).panel(),
            verticalArrangement = Arrangement.spacedBy(Spacing.sm),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    mood,
                    Modifier.weight(1f),
                    color = when {
                        // These thresholds repeat the mood rule above, and both must change
                        // together or the label and its colour will disagree.
                        upPercent >= 65 -> gainC
                        upPercent <= 35 -> lossC
                        else -> appTheme().ink
                    },
                    style = appTheme().type.headline,
                )
                Text(
                    "$up up \u00b7 $down down",
                    color = appTheme().inkMuted,
                    style = appTheme().type.body.merge(tabularFigures()),
                )
            }
            // Breadth bar: rising versus falling perpetuals
            Row(Modifier.fillMaxWidth().height(Sizes.bar).clip(Corners.bar)) {
                // Compose rejects a zero weight, so each side gets at least 1. With 0 up and 10
                // down, the green part still takes a 1/11 sliver.
                Spacer(Modifier.weight(max(up, 1).toFloat()).fillMaxHeight().background(gainC, RectangleShape))
                Spacer(Modifier.weight(max(down, 1).toFloat()).fillMaxHeight().background(lossC, RectangleShape))
            }
            StatGrid(
                listOf(
                    "Average funding / 8 h" to "${"%+.4f".format(avgFunding)}%",
                    "24 h volume" to "\$${"%.1f".format(totalVol)}B",
                    "Perpetuals" to total.toString(),
                ),
                columns = 3,
            )
        }
        FearGreedBar()
        LiquidationsFeed()
        // Matches bare base symbols in list order, so a tile appears only for the majors actually
        // present, and the row is skipped when neither is there.
        val majors = perps.filter { it.symbol == "BTC" || it.symbol == "ETH" }
        if (majors.isNotEmpty()) {
            Row(
                Modifier.fillMaxWidth().padding(top = Spacing.lg),
                horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
            ) {
                for (row in majors) {
                    HeatTile(row, Modifier.weight(1f).height(96.dp), onOpen)
                }
            }
        }
        // Each board looks only at the first 40 rows as passed in and keeps five. With fewer than
        // ten rows, the same coins can sit on both the gainers and the losers board.
        val groups = listOf(
            "Top gainers" to perps.take(40).sortedByDescending { it.change24 }.take(5),
            "Top losers" to perps.take(40).sortedBy { it.change24 }.take(5),
            "Crowded longs (high funding)" to perps.take(40).sortedByDescending { it.fundingPct }.take(5),
            "Crowded shorts (low funding)" to perps.take(40).sortedBy { it.fundingPct }.take(5),
        )
        // The title text decides the number format. Titles containing "funding" show the funding
        // rate with three decimals, and the others show the 24 h change through pct.
        for ((title, rows) in groups) {
            SectionTitle(title, Modifier.padding(top = Spacing.lg, bottom = Spacing.xs))
            AppCard {
                for (row in rows) {
                    Row(
                        Modifier.fillMaxWidth().pressable(onClick = RowActionRouter(onOpen, row, 1) as () -> Unit, shape = Corners.control),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(row.symbol, Modifier.weight(1f))
                        Text(
                            if ("funding" in title) "%+.3f".format(row.fundingPct) + "%" else pct(row.change24),
                        )
                    }
                }
            }
        }
        val views = listOf(
            "heat" to "Heatmap",
            "list" to "List",
        )
        // indexOfFirst yields -1 when view.value is neither key. In that case no tab matches, yet
        // the else branch below still draws the list.
        SegmentTabs(
            views.map { it.second },
            views.indexOfFirst { it.first == view.value },
            { (StringSwitchUnary(14, view) as (String) -> Unit)(views[it].first) },
            Modifier.padding(top = Spacing.xl),
        )
        if (view.value == "heat") {
            val hotTop = perps.take(20)
            // Pyramid of heat rows: tiles per row and row heights
            val counts = listOf(1, 2, 3, 4, 5, 5)
            // The counts add up to 20, matching the 20 rows taken above, and heights is indexed in
            // step with counts, so both lists must keep the same length.
            val heights = listOf(100, 88, 80, 72, 68, 68)
            Column(
                Modifier.padding(top = Spacing.sm),
                verticalArrangement = Arrangement.spacedBy(Spacing.xs),
                horizontalAlignment = Alignment.Start,
            ) {
                // cursor walks hotTop across pyramid rows. With only 7 perps, rows get 1, 2, 3 and
                // then 1 tile, and the last two rows are empty and skipped.
                var cursor = 0
                counts.forEachIndexed { index, count ->
                    val slice = hotTop.drop(cursor).take(count)
                    cursor += count
                    if (slice.isNotEmpty()) {
                        Row(
                            Modifier.fillMaxWidth().height(heights[index].dp),
                            horizontalArrangement = Arrangement.spacedBy(Spacing.xs),
                        ) {
                            for (row in slice) {
                                HeatTile(
                                    row,
                                    Modifier.weight(safeWeight(sqrt(row.quoteVol).toFloat())).fillMaxHeight(),
                                    onOpen,
                                )
                            }
                        }
                    }
                }
            }
        } else {
            AppCard(Modifier.padding(top = Spacing.xs)) {
                Row(horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
                    // Each chip stores its key into sort through the router. The chip whose key
                    // equals sort.value is drawn as selected.
                    listOf(
                        "up" to "Gainers",
                        "dn" to "Losers",
                        "fhi" to "High funding",
                        "flo" to "Low funding",
                        "basis" to "Basis",
                    ).forEach { (sortKey, label) ->
                        ToggleChip(label, appTheme().accent, sort.value == sortKey, LabelledActionRouter(sort, 4, sortKey) as () -> Unit)
                    }
                }
            }
            // Any sort key outside these five, including the initial state if it holds no listed
            // key, keeps the incoming order.
            val sorted = when (sort.value) {
                "up" -> perps.sortedByDescending { it.change24 }
                "dn" -> perps.sortedBy { it.change24 }
                "fhi" -> perps.sortedByDescending { it.fundingPct }
                "flo" -> perps.sortedBy { it.fundingPct }
                "basis" -> perps.sortedByDescending { it.quoteVol }
                else -> perps
            }
            // The header weights 1, 1.3, 1.1 and 1.1 mirror the data row weights below, so the
            // labels line up with their columns.
            Row(Modifier.fillMaxWidth().padding(top = Spacing.sm)) {
                Text("Coin", Modifier.weight(1f), color = appTheme().inkMuted, style = appTheme().type.label)
                Text("Price", Modifier.weight(1.3f), color = appTheme().inkMuted, style = appTheme().type.label)
                Text("24 h", Modifier.weight(1.1f), color = appTheme().inkMuted, style = appTheme().type.label)
                Text("Funding", Modifier.weight(1.1f), color = appTheme().inkMuted, style = appTheme().type.label)
            }
            for (row in sorted.take(40)) {
                // Keying by symbol lets each row keep its composition when a new sort reorders the
                // list.
                key(row.symbol) {
                    Row(
                        Modifier.fillMaxWidth()
                            .heightIn(min = Sizes.rowMin)
                            .pressable(onClick = RowActionRouter(onOpen, row, 0) as () -> Unit, shape = Corners.control),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            row.symbol,
                            Modifier.weight(1f),
                            maxLines = 2,
                            style = appTheme().type.title,
                        )
                        Text(
                            priceShort(row.price),
                            Modifier.weight(1.3f),
                            maxLines = 1,
                            style = appTheme().type.body.merge(tabularFigures()),
                        )
                        Box(Modifier.weight(1.1f)) {
                            Box(
                                Modifier.clip(Corners.control)
                                    .background(heatColor(row.change24))
                                    .padding(horizontal = Spacing.sm, vertical = Spacing.xs),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(
                                    pct(row.change24),
                                    color = appTheme().ink,
                                    fontWeight = FontWeight.SemiBold,
                                    style = appTheme().type.label.merge(tabularFigures()),
                                )
                            }
                        }
                        Text(
                            "%+.3f".format(row.fundingPct) + "%",
                            Modifier.weight(1.1f),
                            color = fundingColor(row.fundingPct),
                            maxLines = 1,
                            style = appTheme().type.label.merge(tabularFigures()),
                        )
                    }
                }
            }
        }
        // rememberSaveable keeps the explainer's open or closed flag across recreation, starting
        // closed via newFundingState.
        val fundingInfo = rememberSaveable { newFundingState() }
        val toggleLabel = if (fundingInfo.value) "Hide: what is funding?" else "What is funding?"
        ToggleChip(
            toggleLabel,
            appTheme().accent,
            fundingInfo.value,
            OwnerActionRouter(2, fundingInfo) as () -> Unit,
            Modifier.padding(top = Spacing.lg),
        )
        if (fundingInfo.value) {
            HintText(
                "Funding is paid every 8 hours between longs and shorts: high positive means longs are crowded, negative means shorts are. Not financial advice.",
                Modifier.padding(top = Spacing.xs),
            )
        }
    }

    companion object {
        /**
         * Writes straight into the caller-owned view state, which recomposes invoke with the
         * chosen branch.
         */
        fun selectView(ref: MutableState<String>, v: String) {
            ref.value = v
        }

        /**
         * Rows carry bare base symbols such as BTC, and this appends USDT so the callback receives
         * a pair such as BTCUSDT.
         */
        fun openSymbol(onOpen: (String) -> Unit, row: PerpRow) {
            onOpen(row.symbol + "USDT")
        }

        /**
         * Supplies a fresh false flag, so the funding explainer starts hidden.
         */
        fun newFundingState(): MutableState<Boolean> = mutableStateOf(false)

        /**
         * Flips the flag in place. Calling it twice returns the explainer to its previous state.
         */
        fun toggleFundingInfo(ref: MutableState<Boolean>) {
            ref.value = !ref.value
        }
    }
}
