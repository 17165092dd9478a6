package `fun`.harshit.studymarkets.insights

import L.Composer
import t.c_2

internal class TechnicalTraceContent(
    private val data: ChartData,
) : (c_2, Composer, Int) -> Unit {
    override fun invoke(scope: c_2, composer: Composer, changed: Int) {
        // Only the trace list is shown, and data must be non-null here.
        TraceList(data.trace)
    }
}
