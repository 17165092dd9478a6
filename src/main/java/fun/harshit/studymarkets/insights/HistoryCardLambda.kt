/*
 * Lays out the history rows the caller chose to show as one keyed column per date. Each column has
 * a day label, the actual figure with its comparison, an optional class pill, and a reactions
 * block whose layout depends on wide. Hairlines separate the columns. The full rows list is used
 * only for the count on the show-all toggle. That toggle's label follows the allExpanded state
 * passed in.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import app.ui.AppButton
import app.ui.Hairline
import app.ui.Spacing
import app.ui.ThemeVariant
import app.ui.appTheme

@Suppress("UNCHECKED_CAST")
internal class HistoryCardLambda(
    private val shown: List<HistoryRow>,
    private val rows: List<HistoryRow>,
    private val allExpanded: MutableState<Boolean>,
    private val unit: String?,
    private val wide: Boolean
) {
    @Composable
    operator fun invoke() {
        // Keying by date keeps each row's remembered state attached to its day when the shown list
        // changes.
        shown.forEachIndexed { i, row ->
            key(row.date) {
                // Falls back to the raw date string when it cannot be formatted, and to "n/a" when
                // the actual figure yields nothing.
                val dayLabel = Fmt.dayLabel(row.date) ?: row.date
                val actual = Fmt.fig(row.actual, unit) ?: "n/a"
                val compare = figureCompare(row, unit)
                val classLabel = Fmt.classLabel(row.surpriseClass)
                // The whole row is read out as a single description.
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = Spacing.md)
                        .semantics(true, InsightsHistoryCallback(0, row, unit) as SemanticsPropertyReceiver.() -> Unit),
                    verticalArrangement = Arrangement.spacedBy(Spacing.md)
                ) {
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Weight 1 lets the text column take whatever width the pill leaves, or
                        // the full row when there is no pill.
                        Column(Modifier.weight(1f)) {
                            Text(
                                dayLabel,
                                color = appTheme().ink,
                                maxLines = 1,
                                style = appTheme().type.body.copy(fontWeight = FontWeight.SemiBold)
                            )
                            Text(
                                "Actual $actual   $compare",
                                color = appTheme().inkMuted,
                                maxLines = 2,
                                style = appTheme().type.caption.merge(tab)
                            )
                        }
                        // Rows whose surprise class has no label get no pill.
                        if (classLabel != null) TonePill(
                            classLabel,
                            Fmt.classTone(row.surpriseClass)
                        )
                    }
                    (InsightsKitMapCallback(row.reactions, Modifier, if (wide) 7 else 4, 0, 0, 1) as @Composable () -> Unit)()
                }
                // Separators go only between rows: with three shown rows, hairlines follow indices
                // 0 and 1 but not 2.
                if (i < shown.lastIndex) Hairline()
            }
        }
        // The toggle depends on the full list, not the shown one. For example, 6 rows show no
        // button, while 7 rows show "Show all 7", which switches to "Show fewer" while allExpanded
        // is true.
        if (rows.size > 6) {
            val toggleLabel = if (allExpanded.value) "Show fewer" else "Show all ${rows.size}"
            // Remembered against allExpanded, so the button gets the same callback instance on
            // each recomposition until the state object itself changes.
            val toggle = remember(allExpanded) { InsightsNoArgSupplier(0, allExpanded) as () -> Unit }
            AppButton(
                toggleLabel,
                toggle,
                Modifier.fillMaxWidth(),
                ThemeVariant.Ghost
            )
        }
    }
}
