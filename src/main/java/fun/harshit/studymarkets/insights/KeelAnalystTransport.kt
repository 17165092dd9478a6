package `fun`.harshit.studymarkets.insights

import api.KeelHttp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

/** The analyst's calls to the user's Keel server, through [KeelHttp] with the token [token] gives. */
class KeelAnalystTransport(private val token: () -> String?) : AnalystTransport {
    override suspend fun get(path: String): JsonElement =
        withContext(Dispatchers.IO) { Json.parseToJsonElement(KeelHttp.get(path, token())) }

    override suspend fun post(path: String, body: JsonElement): JsonElement =
        withContext(Dispatchers.IO) { Json.parseToJsonElement(KeelHttp.post(path, body.toString(), token())) }
}
