package `fun`.harshit.studymarkets.insights

import kotlinx.coroutines.delay
import java.util.concurrent.CancellationException

// Loads the 1-day chart for each id in turn and waits 300 ms after each one.
// A failed load is skipped; cancellation is passed on.
internal suspend fun InsightsRepos.prefetchCharts(ids: List<String>, repos: InsightsRepos = this) {
  for (id in ids) {
    try {
      repos.chart(id, "1d").asFlow(false).collect(SparkVersionCollector)
    } catch (e: CancellationException) {
      // Rethrown so cancellation ends the loop instead of being skipped like a failed load.
      throw e
    } catch (e: Exception) {
      // skip this id and go on with the next one
    }
    // The wait also follows a failed id.
    delay(300)
  }
}
