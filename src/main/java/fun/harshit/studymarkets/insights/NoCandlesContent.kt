package `fun`.harshit.studymarkets.insights

import H1.EmptyState
import H1.i2_2
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class NoCandlesContent(
    private val symbol: String,
    private val interval: String,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Symbol and interval are inserted verbatim into the headline and detail text.
        EmptyState(
            headline = "No candles for $symbol yet",
            detail = "The server has no $interval data for this asset.",
            icon = i2_2.e(),
        )
    }
}
