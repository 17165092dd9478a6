package `fun`.harshit.studymarkets.insights

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.flowOn

/**
 * Compose runner for a [CachedResource]: starts from the value memoized in [InsightsMemo],
 * forces a refetch on [reload] only when [InsightsPolicy] allows it, never blanks an existing
 * value and marks it [CachedResult.stale] when a fetch comes back without one.
 */
@Composable
fun <T> rememberResource(
    repo: CachedResource<T>?,
    reload: Int = 0,
): State<CachedResult<T>> {
    val key = repo?.key
    // Keyed on the repo key, so switching repos starts again from that key's memoized result.
    val initial = remember(key) { InsightsMemo.get(key) ?: CachedResult<T>(null, 0L, repo != null, false, null) }
    return produceState(initial, key, reload) {
        // Without a repo the state stays at its initial result.
        if (repo == null) return@produceState
        // Reload 0 never forces; a later reload forces only if the policy allows it for the time
        // of the value now shown.
        val force = reload > 0 && InsightsPolicy.allowForce(value.time, InsightsEnv.now())
        repo.asFlow(force).flowOn(Dispatchers.IO).collect { result ->
            val next = if (result.value == null) {
                if (value.value != null) {
                    CachedResult(value.value, value.time, fresh = result.fresh, stale = true, error = result.error)
                } else result
            } else result
            value = next
            if (!next.fresh && next.value != null) InsightsMemo.put(repo.key, next)
        }
    }
}

/**
 * Up to 40 daily closes for [symbol] from the stored chart in [InsightsEnv.repos], reloaded
 * when [InsightsSpark.version] changes. Null while loading, on failure, or when the chart
 * has no candles.
 */
@Composable
fun rememberCachedCloses(symbol: String): List<Double>? {
    // Reading version here restarts the producer whenever it changes.
    val version = InsightsSpark.version.value
    val state = produceState<List<Double>?>(null, symbol, version) {
        value = withContext(Dispatchers.IO) {
            runCatching {
                InsightsEnv.repos.chart(symbol, "1d").cached()?.value?.candles
                    ?.takeLast(40)?.map { it.c }
            }.getOrNull()
        }
    }
    return state.value
}
