package `fun`.harshit.studymarkets.insights

import `fun`.harshit.studymarkets.insights.CachedResult
import kotlinx.coroutines.flow.FlowCollector

// Bumps the spark version whenever a chart result with a value arrives that
// is not stale.
internal object SparkVersionCollector : FlowCollector<CachedResult<*>> {
  override suspend fun emit(value: CachedResult<*>) {
    if (value.value != null && !value.stale) {
      // Stale or empty results leave the version unchanged; each fresh value adds exactly one.
      InsightsSpark.version.intValue++
    }
  }
}
