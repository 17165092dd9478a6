package `fun`.harshit.studymarkets.insights

import L.Composer
import t.c_2

internal class LevelsContent(
    private val data: ChartData,
) : (c_2, Composer, Int) -> Unit {
    override fun invoke(scope: c_2, composer: Composer, changed: Int) {
        // Needs non-null data, and only its levels reach the card.
        LevelsCard(data.levels)
    }
}
