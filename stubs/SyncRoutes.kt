/*
 * Stand-in for the sync part of the user's Keel server: it keeps the records the app's sync sends,
 * the latest one of each key, and gives them back.
 */
package stubs

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import java.util.concurrent.ConcurrentHashMap

fun KeelServer.syncRoutes() {
    val held = ConcurrentHashMap<String, JsonObject>()
    route("GET", "/actions/markets/sync") { JsonArray(held.keys.sorted().map { held[it]!! }) }
    route("POST", "/actions/markets/sync") { call ->
        for (rec in call.json().jsonArray.map { it.jsonObject }) {
            held.merge(rec["key"]!!.jsonPrimitive.content, rec) { old, new ->
                if (new["at"]!!.jsonPrimitive.long >= old["at"]!!.jsonPrimitive.long) new else old
            }
        }
        JsonObject(mapOf("held" to JsonPrimitive(held.size)))
    }
}
