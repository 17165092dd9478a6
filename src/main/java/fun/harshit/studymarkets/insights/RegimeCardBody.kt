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
import app.ui.Palette
import app.ui.Sizes
import app.ui.Spacing
import app.ui.TextBuilder

/**
 * Draws a label with an optional confidence, then a pill for the regime name and up to five
 * evidence bullets.
 */
internal class RegimeCardBody(
    private val regime: Regime,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Spacing.medium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "Market regime",
                modifier = Modifier.weight(1f),
                color = Palette.colors().muted,
                style = TextBuilder.typography().labelLarge,
            )
            // This prefixes "Confidence", unlike the group card, which shows the bare value.
            Fmt.confidence(regime.confidence)?.let {
                Text(
                    "Confidence $it",
                    color = Palette.colors().muted,
                    maxLines = 1,
                    style = TextBuilder.typography().labelMedium.merge(tab),
                )
            }
        }
        // mergeDescendants turns the row and its pill into one accessibility element, which is
        // announced with the description below.
        Row(
            modifier = Modifier.padding(top = Spacing.small).semantics(mergeDescendants = true) {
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
        // Only the first five evidence lines are shown and any more are dropped. An empty list
        // shows no bullets.
        regime.evidence.take(5).forEach { e ->
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = Spacing.small),
                horizontalArrangement = Arrangement.spacedBy(Spacing.medium),
            ) {
                // Bullet dot
                Box(
                    Modifier
                        .padding(top = Spacing.small + Spacing.tiny)
                        .size(Sizes.bullet - Spacing.tiny)
                        .background(Palette.colors().muted, CircleShape),
                )
                // The weight lets long evidence wrap within the row beside the dot.
                Text(
                    e,
                    modifier = Modifier.weight(1f),
                    color = Palette.colors().text,
                    style = TextBuilder.typography().labelLarge,
                )
            }
        }
    }

    private fun describeRegime(
        regime: Regime,
        semantics: SemanticsPropertyReceiver,
    ) {
        // This uses the same label as the visible pill rather than the raw regime name.
        semantics.contentDescription = "Regime ${Tones.regimeLabel(regime.name)}"
    }
}
