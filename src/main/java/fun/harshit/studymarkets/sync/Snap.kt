package `fun`.harshit.studymarkets.sync

import `fun`.harshit.studymarkets.handover.HandoverSerializerRouter
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer

/** A snapshot of the app's store as sync sees it: each key with the hash of its entry. */
object Snap {
    /** Writes and reads a snapshot (key to hash). */
    @Suppress("UNCHECKED_CAST")
    val serializer: KSerializer<Map<String, String>> by lazy(DispatchTask(5) as () -> KSerializer<Map<String, String>>)

    @JvmStatic
    fun createSerializer(): Any = MapSerializer(String.serializer(), String.serializer())

    /** The snapshot of [kv]. */
    @Suppress("UNCHECKED_CAST")
    fun take(kv: Map<String, String>): Map<String, String> {
        val text = HandoverSerializerRouter(1) as (Map.Entry<String, String>) -> String
        return kv.entries.associate { it.key to SyncKeys.hash(text(it)) }
    }

    /** An entry as the text its hash is taken of. */
    @JvmStatic
    fun entryText(e: Map.Entry<*, *>): String = "${e.key}=${e.value}"
}
