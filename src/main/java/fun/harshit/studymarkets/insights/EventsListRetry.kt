/*
 * Hands the events state and the retry callback to ResourceGate, with a CircularProgressIndicator
 * as its trailing content.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable

@Composable
internal fun EventsListRetry(state: CachedResult<EventList>, onRetry: () -> Unit) {
  ResourceGate(state, onRetry, subject = "events") {
    CircularProgressIndicator()
  }
}
