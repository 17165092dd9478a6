/*
 * Lazy-list item that passes the chart data's levels to LevelsCard, so it needs non-null data.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class LevelsContent(
    private val data: ChartData,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        LevelsCard(data.levels)
    }
}
