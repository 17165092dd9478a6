package `fun`.harshit.studymarkets.insights

import L.Composer
import t.c_2

internal class TechnicalFooterContent(
    private val data: ChartData?,
) : (c_2, Composer, Int) -> Unit {
    override fun invoke(scope: c_2, composer: Composer, changed: Int) {
        // Null data still renders the footer, which then receives null meta.
        InsightsFooter(data?.meta)
    }
}
