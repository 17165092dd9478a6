/*
 * Passes the cache state to FreshnessLine, together with dataAsOf, which is null when the list or
 * its meta is null.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.runtime.Composable

@Composable
internal fun EventsListFreshness(state: CachedResult<*>, list: EventList?) {
  FreshnessLine(state, list?.meta?.dataAsOf)
}
