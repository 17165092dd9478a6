/*
 * Gates the brief on the cached overview state through ResourceGate, handing it onRetry and the
 * emptyOverview content.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Composable
internal fun ColumnScope.BriefPageRetry(
    state: CachedResult<Overview>,
    onRetry: () -> Unit,
) {
    ResourceGate(state, onRetry, content = ComposableSingletonsInsightsBriefKt.emptyOverview)
}
