/*
 * Lazy-list item that passes the chart data's meta to InsightsFooter; with no data, the footer
 * gets null.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class TechnicalFooterContent(
    private val data: ChartData?,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        InsightsFooter(data?.meta)
    }
}
