/*
 * Draws a list of groups as cards in one full-width row with medium spacing between them, each
 * card boxed at weight 1 so all share the width equally, and passes the asset-click callback
 * through to every card.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.Spacing

internal class BriefPageRows(
    private val pair: List<Group>,
    private val onAsset: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Spacing.md),
        ) {
            // With two groups each box gets half the width left after the spacing gap, and a third
            // group would shrink both to a third.
            pair.forEach { group ->
                Box(Modifier.weight(1f)) {
                    GroupCard(group, onAsset)
                }
            }
            // A lone card keeps half the row width.
            if (pair.size == 1) Box(Modifier.weight(1f)) { }
        }
    }
}
