/*
 * Draws the inside of the market-regime card within a column. A header row holds a fixed label and
 * an optional confidence. Under it, a row shows the regime pill, followed by up to five evidence
 * lines, each led by a small round bullet. The pill row merges its children into one accessibility
 * node, and describeRegime gives that node its description.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import app.ui.appTheme
import app.ui.Sizes
import app.ui.Spacing

internal class RegimeCardBody(
    private val regime: Regime,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Spacing.md),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1 makes the label fill the row, which pushes the confidence text to the far
            // end.
            Text(
                "Market regime",
                modifier = Modifier.weight(1f),
                color = appTheme().inkMuted,
                style = appTheme().type.label,
            )
            // This line is skipped when Fmt.confidence returns null, and otherwise shows the
            // formatted value after the word "Confidence".
            Fmt.confidence(regime.confidence)?.let {
                Text(
                    "Confidence $it",
                    color = appTheme().inkMuted,
                    maxLines = 1,
                    style = appTheme().type.label.merge(tab),
                )
            }
        }
        // mergeDescendants makes the pill and the regime description a single node, so screen
        // readers announce them together.
        Row(
            modifier = Modifier.padding(top = Spacing.sm).semantics(mergeDescendants = true) {
                describeRegime(regime, this)
            },
        ) {
            TonePill(
                Tones.regimeLabel(regime.name),
                Tones.regime(regime.name),
                Modifier,
                true,
            )
        }
        // Only the first five evidence strings are drawn: an empty list draws no bullets, and a
        // list of three draws all three.
        regime.evidence.take(5).forEach { e ->
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = Spacing.sm),
                horizontalArrangement = Arrangement.spacedBy(Spacing.md),
            ) {
                // Bullet dot
                Box(
                    Modifier
                        .padding(top = Spacing.sm + Spacing.xxs)
                        .size(Sizes.dot - Spacing.xxs)
                        .background(appTheme().inkMuted, CircleShape),
                )
                // Weight 1 lets long evidence text wrap inside the width left beside the dot
                // instead of overflowing the row.
                Text(
                    e,
                    modifier = Modifier.weight(1f),
                    color = appTheme().ink,
                    style = appTheme().type.label,
                )
            }
        }
    }

    private fun describeRegime(
        regime: Regime,
        semantics: SemanticsPropertyReceiver,
    ) {
        // The description uses the same label as the visible pill, so the spoken text matches what
        // is shown.
        semantics.contentDescription = "Regime ${Tones.regimeLabel(regime.name)}"
    }
}
