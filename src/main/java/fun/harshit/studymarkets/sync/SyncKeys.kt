package `fun`.harshit.studymarkets.sync

import `fun`.harshit.studymarkets.handover.HandoverSerializerRouter
import `fun`.harshit.studymarkets.handover.MarketsBackup
import java.security.MessageDigest

/** Which keys of the app's store sync, and the hashes that tell a changed entry. */
object SyncKeys {
    /** Kept on this device: where the server is, its token, and the sync switch itself. */
    private val local = setOf("server", "token", "token_owner", "sync_enabled")

    /** True for a key that sync sends; credentials never leave the device. */
    fun synced(key: String): Boolean = key !in local && !MarketsBackup.isCredential(key)

    /** SHA-256 of [text] in hex. */
    @Suppress("UNCHECKED_CAST")
    fun hash(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("", transform = HandoverSerializerRouter(2) as (Byte) -> CharSequence)

    @JvmStatic
    fun hexByte(b: Byte): String = "%02x".format(b)
}
