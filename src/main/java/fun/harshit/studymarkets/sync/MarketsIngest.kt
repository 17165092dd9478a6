package `fun`.harshit.studymarkets.sync

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import api.KeelHttp
import `fun`.harshit.studymarkets.MarketsEnv
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService

/**
 * Takes the app's "markets" store into sync: the records of what changed since the last send,
 * followed as the store changes, and what the server holds that this device lacks.
 */
@Suppress("UNCHECKED_CAST")
class MarketsIngest private constructor(app: Application) {
    private val prefs = app.getSharedPreferences("markets", Context.MODE_PRIVATE)
    private val client by lazy(DispatchTask(0) as () -> KeelHttp)
    private val json by lazy(DispatchTask(1) as () -> Json)
    private val scope by lazy(DispatchTask(2) as () -> CoroutineScope)
    private val executor by lazy(DispatchTask(3) as () -> ExecutorService)

    /** What was last sent: each key with the hash of its entry (a [Snap]), kept across starts. */
    private val cache by lazy(DispatchTask(4) as () -> MutableMap<String, String>)

    /** Hands each change of a synced key to the engine while sync is on. */
    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { p, key ->
        if (key != null && SyncEngine.enabled && SyncKeys.synced(key)) {
            val value = p.all[key] as? String
            executor.execute { record(key, value)?.let(SyncEngine::queue) }
        }
    }

    /** Starts following the store. */
    fun listen() = prefs.registerOnSharedPreferenceChangeListener(listener)

    /** The synced string entries of the store. */
    private fun current(): Map<String, String> =
        prefs.all.mapNotNull { (k, v) -> if (v is String && SyncKeys.synced(k)) k to v else null }.toMap()

    /** The record for [key] when [value] differs from what was last sent. */
    private fun record(key: String, value: String?): SyncRec? {
        val hash = value?.let { Snap.take(mapOf(key to it))[key] }
        return if (hash == cache[key]) null else SyncRec(key, value, System.currentTimeMillis())
    }

    /** Every record that differs from what was last sent, removed keys included. */
    fun changes(): List<SyncRec> {
        val kv = current()
        return (kv.keys + cache.keys).mapNotNull { record(it, kv[it]) }
    }

    /** Notes [recs] as sent, so they are not sent again. */
    fun sent(recs: List<SyncRec>) {
        for (r in recs) if (r.value == null) cache.remove(r.key) else cache[r.key] = Snap.take(mapOf(r.key to r.value))[r.key]!!
        saveCache()
    }

    private fun saveCache() {
        MarketsEnv.app.getSharedPreferences(STORE, Context.MODE_PRIVATE).edit()
            .putString("sent", Json.encodeToString(Snap.serializer, cache.toMap())).apply()
    }

    /**
     * Brings back what the server holds for keys this device lacks, then hands the engine
     * everything that changed since the last send.
     */
    fun catchUp() = scope.launch {
        val back = runCatching {
            json.decodeFromString(ListSerializer(SyncRec.serializer()), client.get(SyncEngine.PATH))
        }.getOrDefault(emptyList())
        val have = prefs.all.keys
        val missing = back.filter { it.value != null && SyncKeys.synced(it.key) && it.key !in have }
        if (missing.isNotEmpty()) {
            val e = prefs.edit()
            missing.forEach { e.putString(it.key, it.value) }
            e.commit()
            sent(missing)
        }
        SyncEngine.queueAll(changes())
    }

    companion object {
        /** Where the snapshot of what was sent is kept. */
        const val STORE = "markets_sync"

        @JvmStatic
        fun forApplication(app: Application): Any = MarketsIngest(app)

        @JvmStatic
        fun createClient(): Any = SyncEngine.createClient()

        @JvmStatic
        fun createJson(): Any = SyncEngine.createJson()

        @JvmStatic
        fun createScope(): Any = SyncEngine.createScope()

        @JvmStatic
        fun createExecutor(): Any = SyncEngine.createExecutor()

        @JvmStatic
        fun createCache(): Any {
            val text = MarketsEnv.app.getSharedPreferences(STORE, Context.MODE_PRIVATE).getString("sent", null)
            val saved = text?.let { runCatching { Json.decodeFromString(Snap.serializer, it) }.getOrNull() }
            return ConcurrentHashMap(saved ?: emptyMap())
        }
    }
}
