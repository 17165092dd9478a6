package `fun`.harshit.studymarkets.data

import `fun`.harshit.studymarkets.MarketsEnv
import `fun`.harshit.studymarkets.MarketsStore
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.io.File
import java.util.UUID

/**
 * The dashboards the app keeps (the "plot_dashes" entry of the key-value store) and the plot
 * folder, filesDir/plot, where the files that sources read lie (the backup exports its CSV and
 * log files).
 */
object PlotStore {
    private const val KEY = "plot_dashes"
    private val pretty = Json { prettyPrint = true; encodeDefaults = false }

    fun dir(): File = File(MarketsEnv.app.filesDir, "plot").apply { mkdirs() }

    fun file(path: String): File = File(dir(), path.trim())

    fun dashes(store: MarketsStore = MarketsStore): List<PDash> =
        store.kvGet(KEY)?.let { runCatching { store.json.decodeFromString<List<PDash>>(it) }.getOrNull() }.orEmpty()

    fun save(store: MarketsStore, dashes: List<PDash>) = store.kvPut(KEY, store.json.encodeToString(dashes))

    /** Stores [dash] in place of the one with its id, or adds it; gives the new list. */
    fun put(store: MarketsStore, dash: PDash): List<PDash> = dashes(store).let { l ->
        if (l.any { it.id == dash.id }) l.map { if (it.id == dash.id) dash else it } else l + dash
    }.also { save(store, it) }

    fun delete(store: MarketsStore, id: String): List<PDash> = dashes(store).filter { it.id != id }.also { save(store, it) }

    fun newId(): String = UUID.randomUUID().toString().take(8)

    /** Pinned dashboards first, then by name; only those whose name or a panel's title holds [query]. */
    fun ordered(dashes: List<PDash>, query: String): List<PDash> = dashes
        .filter { d -> query.isBlank() || d.name.contains(query.trim(), true) || d.panels.any { it.title.contains(query.trim(), true) } }
        .sortedWith(compareBy({ !it.pinned }, { it.name.lowercase() }))

    fun toJson(dash: PDash): String = pretty.encodeToString(dash)

    /** A dashboard from its JSON; throws when the text is not one. A missing id gets a new one. */
    fun fromJson(text: String): PDash = MarketsStore.json.decodeFromString<PDash>(text).let { if (it.id.isBlank()) it.copy(id = newId()) else it }

    /** One `name: count panels` line. */
    @JvmStatic fun pairLine(pair: Pair<*, *>): String = "${pair.first}: ${pair.second} panels"
}
