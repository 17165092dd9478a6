/*
 * Lazy-list item that shows an empty state with the chart icon when no candles exist. The title
 * names the symbol and the message names the requested interval.
 */
package `fun`.harshit.studymarkets.insights

import app.ui.EmptyState
import app.ui.KitIcons
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class NoCandlesContent(
    private val symbol: String,
    private val interval: String,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        EmptyState(
            title = "No candles for $symbol yet",
            message = "The server has no $interval data for this asset.",
            icon = KitIcons.chart,
        )
    }
}
