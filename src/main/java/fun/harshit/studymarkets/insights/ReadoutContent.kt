package `fun`.harshit.studymarkets.insights

import L.Composer
import t.c_2

internal class ReadoutContent(
    private val data: ChartData,
    private val crossIdx: Int?,
    private val win: Win,
) : (c_2, Composer, Int) -> Unit {
    override fun invoke(scope: c_2, composer: Composer, changed: Int) {
        // Without a crosshair, the last candle in the window shows: end 100 gives index 99.
        Readout(data, crossIdx ?: (win.end - 1))
    }
}
