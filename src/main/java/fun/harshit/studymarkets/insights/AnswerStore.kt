package `fun`.harshit.studymarkets.insights

import java.io.File
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

/** The analyst's answers (newest first), their raw server JSON and the questions waiting to be sent, under [dir]. */
class AnswerStore(private val dir: () -> File) {
    private val json = Json { ignoreUnknownKeys = true }
    private val raws = MapSerializer(String.serializer(), JsonElement.serializer())

    private fun file(name: String) = File(dir(), name)

    private fun <T> load(name: String, read: (String) -> T, empty: T): T =
        runCatching { read(file(name).readText()) }.getOrDefault(empty)

    private fun keep(name: String, text: String) {
        dir().mkdirs()
        file(name).writeText(text)
    }

    @Synchronized fun history(): List<Answer> =
        load("analyst_history.json", { json.decodeFromString(ListSerializer(Answer.serializer()), it) }, emptyList())

    @Synchronized fun save(history: List<Answer>, raws: Map<String, JsonElement>) {
        keep("analyst_history.json", json.encodeToString(ListSerializer(Answer.serializer()), history))
        val kept = load("analyst_raw.json", { json.decodeFromString(this.raws, it) }, emptyMap()) + raws
        keep("analyst_raw.json", json.encodeToString(this.raws, kept.filterKeys { id -> history.any { it.id == id } }))
    }

    @Synchronized fun pending(): List<String> =
        load("analyst_pending.json", { json.decodeFromString(ListSerializer(String.serializer()), it) }, emptyList())

    @Synchronized fun savePending(list: List<String>) =
        keep("analyst_pending.json", json.encodeToString(ListSerializer(String.serializer()), list))
}

/** The queue of questions asked while the server could not take them, and the polling window. */
object AskQueue {
    /** How long a job is polled before the screen stops waiting. */
    const val POLL_WINDOW_MS = 180_000L

    fun add(pending: List<String>, q: String): List<String> = if (q in pending) pending else pending + q

    fun remaining(pending: List<String>, q: String): List<String> = pending - q

    fun pollsLeft(startedMs: Long, nowMs: Long): Boolean = nowMs - startedMs < POLL_WINDOW_MS
}
