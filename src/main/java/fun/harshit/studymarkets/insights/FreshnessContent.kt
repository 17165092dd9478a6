package `fun`.harshit.studymarkets.insights

import `fun`.harshit.studymarkets.insights.CachedResult
import L.Composer
import t.c_2

internal class FreshnessContent(
    private val chart: CachedResult,
    private val data: ChartData?,
) : (c_2, Composer, Int) -> Unit {
    override fun invoke(scope: c_2, composer: Composer, changed: Int) {
        // With no data, the freshness line gets a null as-of time.
        FreshnessLine(chart, data?.meta?.dataAsOf)
    }
}
