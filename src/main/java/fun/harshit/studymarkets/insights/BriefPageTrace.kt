/*
 * Lists the overview's trace steps with TraceList.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Composable
internal fun ColumnScope.BriefPageTrace(overview: Overview) {
    TraceList(steps = overview.trace)
}
