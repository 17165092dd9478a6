package `fun`.harshit.studymarkets.sync

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import api.KeelHttp
import `fun`.harshit.studymarkets.MarketsEnv
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Sends the app's records to the user's server, in order on its own thread, while sync is on.
 * The Application starts it; the settings' sync section turns it on and off.
 */
@Suppress("UNCHECKED_CAST")
object SyncEngine {
    /** The server's route for sync records. */
    const val PATH = "/actions/markets/sync"

    /** Whether sync is on; off until the user turns it on. Turning it on catches up at once. */
    var enabled: Boolean
        get() = MarketsEnv.kvGet("sync_enabled") == "1"
        set(v) {
            MarketsEnv.kvPut("sync_enabled", if (v) "1" else "0")
            status = if (v) "Catching up..." else "Off"
            if (v) scope.launch { ingest?.value?.catchUp() }
        }

    /** What sync did last, shown in the settings. */
    var status by mutableStateOf("")

    private val executor by lazy(DispatchTask(6) as () -> ExecutorService)
    private val client by lazy(DispatchTask(7) as () -> KeelHttp)
    private val json by lazy(DispatchTask(8) as () -> Json)
    private val scope by lazy(DispatchTask(9) as () -> CoroutineScope)
    private val handler by lazy(DispatchTask(10) as () -> Handler)

    /** The app's ingest, made on first use. */
    @Volatile private var ingest: Lazy<MarketsIngest>? = null

    /** Starts sync for [app]; while sync is on it catches up now and then follows the store. */
    fun start(app: Application) {
        ingest = lazy(SyncTask(SyncTask(app, 0), 1) as () -> MarketsIngest)
        if (enabled) scope.launch { ingest?.value?.catchUp() }
    }

    /** The ingest that [provider] makes, following the store. */
    @JvmStatic
    fun fromProvider(provider: Function0<*>): Any = (provider() as MarketsIngest).also { it.listen() }

    /** Queues [rec] for sending. */
    fun queue(rec: SyncRec) = executor.execute(SyncRunnable(rec, 0))

    /** Queues [recs] for sending together. */
    fun queueAll(recs: List<SyncRec>) = executor.execute(SyncRunnable(recs, 1))

    @JvmStatic
    fun save(rec: SyncRec): Any = saveAll(listOf(rec))

    /** Sends [recs] to the server and notes them as sent; the outcome goes to [status]. */
    @JvmStatic
    fun saveAll(recs: List<SyncRec>): Any {
        if (!enabled) return Unit
        val time = SimpleDateFormat("HH:mm", Locale.US).format(Date())
        val note = if (recs.isEmpty()) "Up to date ($time)" else try {
            val answer = client.post(PATH, json.encodeToString(ListSerializer(SyncRec.serializer()), recs))
            ingest?.value?.sent(recs)
            val held = runCatching { json.parseToJsonElement(answer).jsonObject["held"]!!.jsonPrimitive.int }.getOrNull()
            "Sent ${recs.size} record(s) at $time" + (held?.let { "; your server holds $it" } ?: "")
        } catch (e: Exception) {
            "Not sent: ${e.message}"
        }
        handler.post { status = note }
        return Unit
    }

    @JvmStatic
    fun createThread(r: Runnable): Thread = Thread(r, "markets-sync").apply { isDaemon = true }

    @JvmStatic
    fun createExecutor(): Any = Executors.newSingleThreadExecutor(SyncThreadFactory())

    @JvmStatic
    fun createClient(): Any = KeelHttp

    @JvmStatic
    fun createJson(): Any = Json { ignoreUnknownKeys = true }

    @JvmStatic
    fun createScope(): Any = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @JvmStatic
    fun createHandler(): Any = Handler(Looper.getMainLooper())
}
