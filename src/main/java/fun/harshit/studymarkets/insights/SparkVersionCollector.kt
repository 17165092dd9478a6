package `fun`.harshit.studymarkets.insights

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

// Bumps the spark version whenever a chart result with a value arrives that
// is not stale.
// The bump runs on the main thread, so the version's state is never first
// created off it while a composition's snapshot may read it.
internal object SparkVersionCollector : FlowCollector<CachedResult<*>> {
  override suspend fun emit(value: CachedResult<*>) {
    if (value.value != null && !value.stale) {
      // Stale or empty results leave the version unchanged; each fresh value adds exactly one.
      withContext(Dispatchers.Main) { InsightsSpark.version.intValue++ }
    }
  }
}
