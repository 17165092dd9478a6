package `fun`.harshit.studymarkets.insights

import `fun`.harshit.studymarkets.insights.CachedResult
import L.Composer
import t.c_2

internal class ResourceGateContent(
    private val chart: CachedResult,
    private val onRetry: () -> Unit,
) : (c_2, Composer, Int) -> Unit {
    override fun invoke(scope: c_2, composer: Composer, changed: Int) {
        // The trailing lambda is empty, so nothing renders beyond the gate.
        ResourceGate(chart, onRetry, label = "the chart") {}
    }
}
