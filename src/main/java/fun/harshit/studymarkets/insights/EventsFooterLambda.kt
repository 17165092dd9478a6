/*
 * Shows the insights footer built from the event list's meta, or from null when there is no list.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.runtime.Composable

internal class EventsFooterLambda(private val list: EventList?) {
    @Composable
    operator fun invoke() {
        InsightsFooter(list?.meta)
    }
}
