package `fun`.harshit.studymarkets.handover

import android.content.Context

import app.ui.UiActionDispatcher

import `fun`.harshit.studymarkets.MarketsEnv

import java.io.File
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.put

/**
 * The Markets backup.
 *
 * Exports the settings and the plot text files, with credential keys dropped
 * and credential values redacted.
 *
 * The backup is versioned and checksummed so an import can be refused
 * rather than silently doing the wrong thing.
 */
object MarketsBackup {

    const val VERSION = 1
    const val FORMAT = "keelmarkets-backup"

    class Counter { var n = 0 }
    class Result(val text: String, val checksum: String, val counts: Map<String, Int>, val redacted: Int)
    class Checked(val ok: Boolean, val reason: String, val payload: JsonObject?, val counts: Map<String, Int>)

    // -- secrets never leave the device -------------------------------------

    // Anything whose name says it is a credential is dropped by key, not by
    // inspecting values.
    private val keyRx = Regex("(?i)(token|secret|password|passwd|apikey|api_key|otp|cookie|authorization|bearer)")

    /** True for a settings key that names a credential; such keys never leave the device. */
    fun isCredential(key: String): Boolean = keyRx.containsMatchIn(key)
    // Inside values: JSON fields named like credentials are blanked, and
    // credential parameters in URLs are redacted.
    private val fieldRx = Regex("(?i)^(authorization|headers?|cookie|cookies|token|secret|password|passwd|api[_-]?key|apikey|otp|bearer|access[_-]?token)$")
    /**
     * Group 1 keeps the `?` or `&`. The value ends at `&`, a quote or whitespace. This pattern has
     * no `(?i)`, so it is case-sensitive.
     */
    private val urlRx = Regex("([?&])(token|key|apikey|api_key|secret|auth|sig|signature|password|access_token)=[^&\"\\s]*")

    /** A credential parameter of a URL as it is written out: its name and "redacted". */
    @JvmStatic
    fun describe(m: MatchResult): String = "${m.groupValues[1]}${m.groupValues[2]}=redacted"

    @Suppress("UNCHECKED_CAST")
    private fun redactUrl(s: String): String =
        urlRx.replace(s, UiActionDispatcher(28) as (MatchResult) -> CharSequence)

    /**
     * Blanks fields whose names mark credentials and redacts credential
     * parameters in URL strings, counting each change in [c].
     */
    private fun scrub(e: JsonElement, c: Counter): JsonElement = when (e) {
        is JsonObject -> JsonObject(e.mapValues { (k, v) ->
            if (fieldRx.matches(k)) {
                // A credential-named field is kept only when its value is null or empty, and that
                // is not counted. Anything else, including a whole object or array, becomes "" and
                // counts once.
                if (v is JsonPrimitive && v.contentOrNull.isNullOrEmpty()) scrub(v, c)
                else { c.n++; JsonPrimitive("") }
            } else scrub(v, c)
        })
        is JsonArray -> JsonArray(e.map { scrub(it, c) })
        is JsonPrimitive -> {
            if (e.isString && urlRx.containsMatchIn(e.content)) {
                // One count per string, however many parameters it holds: "?token=a&key=b" becomes
                // "?token=redacted&key=redacted" and adds 1.
                c.n++; JsonPrimitive(redactUrl(e.content))
            } else e
        }
    }

    private fun cleanValue(v: String, c: Counter): String {
        // Values that look like JSON are parsed and scrubbed field by field.
        val t = v.trimStart()
        if (t.startsWith("{") || t.startsWith("[")) {
            // A value that fails to parse falls through to the URL check. One that parses is
            // written back compact, so its whitespace is not kept.
            runCatching { Json.parseToJsonElement(v) }.getOrNull()?.let { return scrub(it, c).toString() }
        }
        if (urlRx.containsMatchIn(v)) { c.n++; return redactUrl(v) }
        return v
    }

    /** Builds the payload; returns it with the number of dropped keys and redactions. */
    fun payload(settings: Map<String, Any?>, plotFiles: Map<String, String>): Pair<JsonObject, Int> {
        val c = Counter()
        var dropped = 0
        // Sorting gives the same key order for the same settings, so the payload text, and with it
        // the checksum, is repeatable.
        val sortedSettings = settings.toSortedMap()
        val kv = buildJsonObject {
            for ((k, v) in sortedSettings) {
                // The rule is case-insensitive, so a key in either case is caught.
                if (keyRx.containsMatchIn(k)) { dropped++; continue }
                // Null values are skipped silently and are not counted as dropped.
                if (v == null) continue
                when (v) {
                    is Boolean -> put(k, v)
                    is Number -> put(k, v)
                    else -> put(k, cleanValue(v.toString(), c))
                }
            }
        }
        val files = buildJsonObject {
            for ((name, text) in plotFiles.toSortedMap()) {
                put(name, text)
            }
        }
        val out = buildJsonObject {
            put("kv", kv)
            put("plotFiles", files)
            put("droppedKeys", dropped)
        }
        // The returned total is dropped keys plus value redactions. Only the dropped count is
        // stored in the payload.
        return out to (dropped + c.n)
    }

    /** Per-item counts which a restore can verify against the payload it holds. */
    fun counts(p: JsonObject): Map<String, Int> {
        val kv = (p["kv"] as? JsonObject)
        fun s(k: String) = (kv?.get(k) as? JsonPrimitive)?.contentOrNull ?: ""
        // A missing key gives "", which fails to parse and counts as 0.
        fun arr(k: String) = runCatching { (Json.parseToJsonElement(s(k)) as JsonArray).size }.getOrDefault(0)
        fun items(k: String, sep: Char) =
            s(k).split(sep).count { it.isNotBlank() }
        return mapOf(
            "settings" to (kv?.size ?: 0),
            "watchlist" to items("mk_watch", ';'),
            "portfolio" to items("mk_port", ';'),
            "savedBacktests" to arr("btg_saved"),
            "reminders" to items("mk_remind", '\n'),
            "plotFiles" to ((p["plotFiles"] as? JsonObject)?.size ?: 0),
        )
    }

    /** Wrap a payload in the envelope. */
    fun wrap(p: JsonObject, now: Long, fromVersion: String): JsonObject {
        val pb = buildJsonObject {
            for ((k, v) in counts(p)) put(k, v)
        }
        return buildJsonObject {
            put("format", FORMAT)
            put("version", VERSION)
            put("exportedAt", now)
            put("fromVersion", fromVersion)
            put("counts", pb)
            // The hash is over the compact payload text. `verify` hashes the re-parsed payload, so
            // key order must survive a parse.
            put("checksum", sha256(p.toString()))
            put("payload", p)
        }
    }

    @JvmStatic
    fun formatByte(b: Byte): String = "%02x".format(b)

    /** The JSON settings of the backup file: pretty-printed. */
    @JvmStatic
    fun configurePrettyPrint(b: JsonBuilder): Any {
        b.prettyPrint = true
        return Unit
    }

    @Suppress("UNCHECKED_CAST")
    fun sha256(s: String): String =
        MessageDigest.getInstance("SHA-256")
            .digest(s.toByteArray(Charsets.UTF_8))
            .joinToString("", transform = UiActionDispatcher(29) as (Byte) -> CharSequence)

    /** Checks an exported backup: format, version, checksum and counts. */
    fun verify(text: String): Checked {
        val envelope = runCatching { Json.parseToJsonElement(text) as? JsonObject }.getOrNull()
            ?: return Checked(false, "Not valid JSON", null, emptyMap())
        if ((envelope["format"] as? JsonPrimitive)?.contentOrNull != FORMAT) {
            return Checked(false, "Not a Keel Markets backup", null, emptyMap())
        }
        // A missing or non-integer version reads as 0 and is refused.
        val version = (envelope["version"] as? JsonPrimitive)?.intOrNull ?: 0
        if (version !in 1..VERSION) {
            return Checked(false, "Backup format v$version is not understood", null, emptyMap())
        }
        val payload = envelope["payload"] as? JsonObject
            ?: return Checked(false, "The backup has no data", null, emptyMap())
        val checksum = (envelope["checksum"] as? JsonPrimitive)?.contentOrNull
        // A missing checksum is null and never equals a hash, so it is refused.
        if (checksum != sha256(payload.toString())) {
            return Checked(false, "The checksum does not match: the data was cut off or changed", null, emptyMap())
        }
        // The counts in the envelope are re-checked against the payload itself.
        val recomputed = counts(payload)
        val stated = (envelope["counts"] as? JsonObject)
        for ((k, v) in recomputed) {
            // A count missing from the envelope reads as null and fails. Extra stated counts are
            // not checked.
            val got = (stated?.get(k) as? JsonPrimitive)?.intOrNull
            if (got != v) return Checked(false, "The counts do not match the data ($k)", null, recomputed)
        }
        return Checked(true, "", payload, recomputed)
    }

    /** Builds the backup text and records a note of it in the handover preferences. */
    fun build(now: Long = System.currentTimeMillis()): Result {
        val ctx = MarketsEnv.app
        val all = ctx.getSharedPreferences("markets", Context.MODE_PRIVATE).all
        val files = mutableMapOf<String, String>()
        // `listFiles()` is null when the directory is missing, which gives no files. A file that
        // cannot be read is left out without error.
        File(ctx.filesDir, "plot").listFiles()
            ?.filter { it.isFile && (it.name.endsWith(".csv") || it.name.endsWith(".log")) }
            ?.forEach { f -> runCatching { files[f.name] = f.readText() } }
        val (p, redacted) = payload(all, files)
        val c = counts(p)
        // Pretty-printing affects only the text. The checksum covers the payload, not this text.
        @Suppress("UNCHECKED_CAST")
        val text = Json(builderAction = HandoverSerializerRouter(0) as JsonBuilder.() -> Unit).encodeToString(JsonObject.serializer(), wrap(p, now, "0.5.1"))
        // Record that this backup now exists.
        ctx.getSharedPreferences("markets_handover", Context.MODE_PRIVATE).edit()
            .putString("last_backup", "$now|${c["watchlist"]}|${c["portfolio"]}|${sha256(p.toString()).take(12)}")
            .apply()
        return Result(text, sha256(p.toString()), c, redacted)
    }

    /** Writes a fresh backup to `handoff/markets-export.json` in the cache directory and returns the file. */
    fun toCacheFile(ctx: Context): File {
        val dir = File(ctx.cacheDir, "handoff").apply { mkdirs() }
        val f = File(dir, "markets-export.json")
        // Each call overwrites the file and, through `build`, also replaces the `last_backup`
        // note.
        f.writeText(build().text, Charsets.UTF_8)
        return f
    }

    /** Summary of the last backup, or null if none is recorded. */
    fun lastNote(): String? {
        val p = MarketsEnv.app.getSharedPreferences("markets_handover", Context.MODE_PRIVATE)
        val last = p.getString("last_backup", null) ?: return null
        val parts = last.split('|')
        if (parts.size < 4) return null
        // An unreadable time becomes 0, which is shown as the epoch date.
        val whenMs = parts[0].toLongOrNull() ?: 0L
        val fmt = SimpleDateFormat("MMM d HH:mm", Locale.getDefault())
        return "${fmt.format(Date(whenMs))}, ${parts[1]} watchlist items, ${parts[2]} holdings"
    }
}
