/*
 * Draws the inside of a group card within a column. A header row shows the group title, an
 * optional confidence text and a bias pill. Below it come an optional summary and one clickable
 * row per asset. Tapping an asset sends only its symbol to the onAsset callback, and the pill
 * carries a spoken description built from the title and bias.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import app.ui.appTheme
import app.ui.Spacing

internal class GroupCardBody(
    private val group: Group,
    private val onAsset: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Spacing.md),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1 lets the title take whatever width is left, so a long title is cut to one
            // ellipsized line instead of pushing the confidence and pill out of the row.
            Text(
                group.title,
                modifier = Modifier.weight(1f),
                color = appTheme().ink,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = appTheme().type.title,
            )
            // The confidence text is drawn only when Fmt.confidence returns non-null, so the
            // header can have two or three items.
            Fmt.confidence(group.confidence)?.let { c ->
                Text(
                    c,
                    color = appTheme().inkMuted,
                    maxLines = 1,
                    style = appTheme().type.label.merge(tab),
                )
            }
            // The pill's semantics hold a description set by describeGroup, so the group is
            // announced with its title as well as its bias.
            TonePill(
                Tones.biasLabel(group.bias),
                Tones.bias(group.bias),
                Modifier.semantics { describeGroup(group, this) },
                true,
            )
        }
        // The summary is drawn only when it is non-null, capped at four lines with an ellipsis.
        group.summary?.let {
            Text(
                it,
                modifier = Modifier.padding(top = Spacing.sm),
                color = appTheme().inkMuted,
                overflow = TextOverflow.Ellipsis,
                maxLines = 4,
                style = appTheme().type.small,
            )
        }
        Column(
            modifier = Modifier.padding(top = Spacing.md),
            verticalArrangement = Arrangement.spacedBy(Spacing.sm),
        ) {
            group.assets.forEach { a ->
                key(a.symbol) {
                    AssetRow(a, onClick = { selectAsset(onAsset, a) })
                }
            }
        }
    }

    /**
     * Only the symbol leaves this card, so the callback never receives the other fields of the
     * asset.
     */
    private fun selectAsset(onAsset: (String) -> Unit, a: Asset) {
        onAsset(a.symbol)
    }

    private fun describeGroup(
        group: Group,
        semantics: SemanticsPropertyReceiver,
    ) {
        // For a title T and a bias word W, the description reads "T bias W".
        semantics.contentDescription = "${group.title} bias ${Tones.biasWord(group.bias)}"
    }
}
