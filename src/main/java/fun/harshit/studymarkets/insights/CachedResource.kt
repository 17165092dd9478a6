package `fun`.harshit.studymarkets.insights

import api.HttpException
import app.ui.UiActionDispatcher
import api.KeelHttp
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext

/**
 * One state of a resource: its [value] fetched at [time] (0 = never); [fresh] while a fetch is
 * still to come, [stale] when the value is old or the last fetch failed with [error].
 */
data class CachedResult<T>(val value: T?, val time: Long, val fresh: Boolean, val stale: Boolean, val error: String?) {
    val data: T? get() = value
    val fetchedAt: Long get() = time
}

/** Gets the raw body of a route; a non-2xx answer throws [HttpException]. */
interface Fetcher {
    suspend fun fetch(route: String): String
}

/** Raw bodies kept by key, with the time they were fetched. */
interface ResultStore {
    fun read(key: String): Pair<String, Long>?
    fun write(key: String, body: String, time: Long)
}

/**
 * A route's answer, parsed by [parser] and kept in [store]: a stored copy younger than [ttlMs]
 * is served without a call, an older one is shown until the fetch replaces it, and kept when the
 * fetch fails.
 */
class CachedResource<T>(
    val key: String,
    private val store: ResultStore,
    private val fetcher: Fetcher,
    private val parser: (String) -> T,
    private val ttlMs: Long,
    private val now: () -> Long,
) {
    /** The stored copy, without a call; null when there is none or it no longer parses. */
    fun cached(): CachedResult<T>? {
        val (body, time) = store.read(key) ?: return null
        val value = runCatching { parser(body) }.getOrNull() ?: return null
        return CachedResult(value, time, false, now() - time >= ttlMs, null)
    }

    /** The stored copy if still valid (unless [force]); else it, then the fetched one or the error. */
    fun asFlow(force: Boolean): Flow<CachedResult<T>> = flow {
        val saved = cached()
        if (saved != null && !saved.stale && !force) {
            emit(saved)
            return@flow
        }
        if (saved != null) emit(saved.copy(fresh = true))
        try {
            val body = fetcher.fetch(key)
            val value = parser(body)
            val time = now()
            store.write(key, body, time)
            emit(CachedResult(value, time, false, false, null))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            emit(CachedResult(saved?.value, saved?.time ?: 0L, false, saved != null, errorOf(e)))
        }
    }

    private fun errorOf(e: Exception): String =
        if (e is HttpException) "HTTP ${e.code} ${e.message.orEmpty()}".trim() else e.message ?: e.javaClass.simpleName
}

/** Keeps each body in its own file under [dir], named by a hash of its key, the time on its first line. */
class FileResultStore(private val dir: File) : ResultStore {
    @Suppress("UNCHECKED_CAST")
    private fun file(key: String): File {
        val hash = MessageDigest.getInstance("SHA-1").digest(key.toByteArray()).joinToString("", transform = UiActionDispatcher(22) as (Byte) -> CharSequence)
        return File(dir, "$hash.txt")
    }

    override fun read(key: String): Pair<String, Long>? {
        val text = runCatching { file(key).readText() }.getOrNull() ?: return null
        val time = text.substringBefore('\n').toLongOrNull() ?: return null
        return text.substringAfter('\n') to time
    }

    override fun write(key: String, body: String, time: Long) {
        dir.mkdirs()
        val tmp = File(dir, file(key).name + ".tmp")
        tmp.writeText("$time\n$body")
        tmp.renameTo(file(key))
    }
}

/** Fetches routes from the user's Keel server through [KeelHttp], with the token [token] gives. */
class TransportFetcher(private val token: () -> String?) : Fetcher {
    override suspend fun fetch(route: String): String = withContext(Dispatchers.IO) { KeelHttp.get(route, token()) }
}
