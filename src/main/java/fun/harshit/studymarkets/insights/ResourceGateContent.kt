/*
 * Lazy-list item that wraps the cached chart result in ResourceGate with the subject "the chart",
 * onRetry as the retry action and empty content.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ResourceGateContent(
    private val chart: CachedResult<ChartData>,
    private val onRetry: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        ResourceGate(chart, onRetry, subject = "the chart") {}
    }
}
