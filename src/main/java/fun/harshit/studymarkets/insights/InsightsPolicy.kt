package `fun`.harshit.studymarkets.insights

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import java.util.concurrent.ConcurrentHashMap
import network.NetworkGate

/** How long each resource stays valid, when a reload may call the server again, and what errors say. */
object InsightsPolicy {
    private const val MINUTE = 60_000L

    /** A reload within this time of the value shown is served from the store. */
    private const val FORCE_GAP_MS = 20_000L

    private const val NO_SERVER = "Your server does not have market insights yet"

    fun ttlMs(kind: String, interval: String? = null): Long = when (kind) {
        "symbols" -> 24 * 60 * MINUTE
        "month" -> 6 * 60 * MINUTE
        "overview" -> 30 * MINUTE
        "events" -> 15 * MINUTE
        "event" -> 5 * MINUTE
        "chart" -> when (interval) {
            "5m" -> MINUTE
            "15m" -> 3 * MINUTE
            "1h" -> 10 * MINUTE
            else -> 60 * MINUTE
        }
        else -> 15 * MINUTE
    }

    fun allowForce(shownTime: Long, now: Long): Boolean = !NetworkGate.blocked && now - shownTime >= FORCE_GAP_MS

    private fun code(error: String): Int? = Regex("^HTTP (\\d+)").find(error)?.groupValues?.get(1)?.toInt()

    /** A 404 or 501: the server has no insights routes. */
    fun isNoServer(error: String): Boolean = code(error).let { it == 404 || it == 501 }

    /** The error in words for the screen. */
    fun errorText(error: String): String {
        val code = code(error)
        val detail = error.replace(Regex("^HTTP \\d+\\s*"), "")
        return when {
            code == 404 || code == 501 -> NO_SERVER
            code == 401 || code == 403 -> "Your server did not accept this app's token."
            code == 0 || code == 408 || code == 429 || (code != null && code >= 500) ->
                "Your server is not answering right now. Try again in a moment."
            error == "not parsable" -> "Your server sent insights this app cannot read."
            else -> detail.ifBlank { error }
        }
    }
}

/** The last good result of each resource in this process, so a screen opened again starts with it. */
object InsightsMemo {
    private val results = ConcurrentHashMap<String, CachedResult<*>>()

    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String?): CachedResult<T>? = key?.let { results[it] as CachedResult<T>? }

    fun put(key: String, r: CachedResult<*>) {
        results[key] = r
    }
}

/** Bumped when a chart arrives, so the sparklines read the stored closes again. */
object InsightsSpark {
    val version: MutableIntState = mutableIntStateOf(0)
}
