/*
 * Lazy-list item that lists the chart data's trace entries through TraceList, so it needs non-null
 * data.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class TechnicalTraceContent(
    private val data: ChartData,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        TraceList(data.trace)
    }
}
