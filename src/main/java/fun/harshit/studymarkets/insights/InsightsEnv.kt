/*
 * Holds process-wide hooks for the token, directories, transport, key-value access and clock as
 * volatile function fields, so a replacement is seen by every thread. install swaps six of them at
 * once. repos builds a new InsightsRepos on every read, taking the override store or fetcher when
 * one is set. today derives the local date from the now hook.
 */
package `fun`.harshit.studymarkets.insights

import java.io.File
import java.time.Instant
import java.time.LocalDate

object InsightsEnv {
    @Volatile var token: () -> String? = { null }
    @Volatile var cacheDir: () -> File = { File(System.getProperty("java.io.tmpdir") ?: ".", "keel_insights_cache") }
    @Volatile var dataDir: () -> File = { File(System.getProperty("java.io.tmpdir") ?: ".", "keel_insights_data") }
    @Volatile var transport: () -> KeelAnalystTransport? = { null }
    @Volatile var kvGet: (String) -> String? = { null }
    @Suppress("UNCHECKED_CAST")
    @Volatile var kvPut: (String, String) -> Unit = EnvPairFunction() as (String, String) -> Unit
    @Volatile var now: () -> Long = { System.currentTimeMillis() }

    @Volatile var fetcherOverride: Fetcher? = null
    @Volatile var storeOverride: ResultStore? = null

    /**
     * install leaves now and both overrides untouched; those are set directly.
     */
    fun install(token: () -> String?, cacheDir: () -> File, dataDir: () -> File, transport: () -> KeelAnalystTransport?,
                kvGet: (String) -> String?, kvPut: (String, String) -> Unit) {
        this.token = token; this.cacheDir = cacheDir; this.dataDir = dataDir; this.transport = transport
        this.kvGet = kvGet; this.kvPut = kvPut
    }

    /**
     * Each read calls cacheDir() again. The fetcher's lambda reads the token hook when it runs, so
     * a later install applies to the next access.
     */
    val repos: InsightsRepos
        get() = InsightsRepos(
            store = storeOverride ?: FileResultStore(File(cacheDir(), "insights")),
            fetcher = fetcherOverride ?: TransportFetcher { token() },
            now = now,
        )

    /** The default [kvPut] (the body of [EnvPairFunction]): keeps nothing. */
    @JvmStatic fun ignorePut(key: String, value: String): Any = Unit

    fun today(): LocalDate = Instant.ofEpochMilli(now()).atZone(IST).toLocalDate()
}
