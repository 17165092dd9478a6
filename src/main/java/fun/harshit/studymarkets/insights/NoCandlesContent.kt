package `fun`.harshit.studymarkets.insights

import H1.EmptyState
import H1.i2_2
import L.Composer
import t.c_2

internal class NoCandlesContent(
    private val symbol: String,
    private val interval: String,
) : (c_2, Composer, Int) -> Unit {
    override fun invoke(scope: c_2, composer: Composer, changed: Int) {
        // Symbol and interval are inserted verbatim into the headline and detail text.
        EmptyState(
            headline = "No candles for $symbol yet",
            detail = "The server has no $interval data for this asset.",
            icon = i2_2.e(),
        )
    }
}
