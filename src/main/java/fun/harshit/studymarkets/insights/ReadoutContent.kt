/*
 * Lazy-list item that shows the Readout for the crosshair candle. With no crosshair it uses
 * win.end - 1, so an end of 120 gives index 119.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ReadoutContent(
    private val data: ChartData,
    private val crossIdx: Int?,
    private val win: Win,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Readout(data, crossIdx ?: (win.end - 1))
    }
}
