package `fun`.harshit.studymarkets

import api.KeelHttp
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

/**
 * The app's store that the screens hand around: what the app keeps in the "markets" key-value
 * store, and the calls to the user's server.
 */
object MarketsStore {
    val json = Json { ignoreUnknownKeys = true; isLenient = true }

    fun kvGet(key: String): String? = MarketsEnv.kvGet(key)

    fun kvPut(key: String, value: String) = MarketsEnv.kvPut(key, value)

    /** GETs [path] from the server as JSON; blocking, so call it off the main thread. */
    fun get(path: String): JsonElement = json.parseToJsonElement(KeelHttp.get(path))

    /** POSTs [body] to [path] and returns the answer as JSON; blocking. */
    fun post(path: String, body: JsonElement): JsonElement = json.parseToJsonElement(KeelHttp.post(path, body.toString()).ifBlank { "{}" })

    /** DELETEs [path]; blocking. */
    fun delete(path: String): JsonElement = json.parseToJsonElement(KeelHttp.delete(path).ifBlank { "{}" })
}
