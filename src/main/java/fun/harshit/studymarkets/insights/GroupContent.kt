/*
 * Draws one group as a lazy list item by handing the group and the asset callback straight to
 * GroupCard.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class GroupContent(
    private val group: Group,
    private val onAsset: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        GroupCard(group, onAsset)
    }
}
