/*
 * Shows the next-event strip and turns a tap on it into a call to onEvent with that event's id.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun ColumnScope.BriefPageNextEvent(
    nextEvent: EventItem,
    nowMs: Long,
    onEvent: (String) -> Unit,
) {
    NextEventStrip(
        nextEvent,
        nowMs,
        remember(onEvent, nextEvent) {
            { onEventTapped(onEvent, nextEvent) }
        },
    )
}

private fun onEventTapped(onEvent: (String) -> Unit, item: EventItem) {
    onEvent(item.id)
}
