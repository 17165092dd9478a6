/*
 * Shows the freshness line for the cached overview state, with the overview's dataAsOf value, or
 * null when the overview or its meta is missing.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Composable
internal fun ColumnScope.BriefPageFreshness(
    state: CachedResult<Overview>,
    overview: Overview?,
) {
    FreshnessLine(state, overview?.meta?.dataAsOf)
}
