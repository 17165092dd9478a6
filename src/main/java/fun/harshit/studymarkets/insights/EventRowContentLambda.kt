/*
 * Renders one EventRow for an event, passing whether it is the expanded row and the selected row,
 * plus two remembered click callbacks. Expansion is a single id in a MutableState, so at most one
 * row reading that state shows as expanded.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// One row of the events list; tapping the row toggles its expansion, "" meaning none is expanded.
internal class EventRowContentLambda(
    private val event: EventItem,
    private val nowMs: Long,
    private val selectedId: String?,
    private val expanded: MutableState<String?>,
    private val onSelect: (String?) -> Unit
) {
    @Composable
    operator fun invoke() {
        EventRow(
            event,
            nowMs,
            expanded.value == event.id,
            selectedId == event.id,
            remember(expanded, event) {
                {
                    // Tapping the expanded row collapses it; tapping any other row moves expansion
                    // to that row.
                    expanded.value =
                            if (expanded.value == event.id) "" else event.id
                }
            },
            remember(onSelect, event) {
                {
                    onSelect(event.id)
                }
            }
        )
    }
}
