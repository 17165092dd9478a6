/*
 * Lazy-list item that draws FreshnessLine for a cached chart; when data or its meta is null,
 * dataAsOf is passed as null.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class FreshnessContent(
    private val chart: CachedResult<*>,
    private val data: ChartData?,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        FreshnessLine(chart, data?.meta?.dataAsOf)
    }
}
