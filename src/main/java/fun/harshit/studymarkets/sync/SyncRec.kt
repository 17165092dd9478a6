package `fun`.harshit.studymarkets.sync

import kotlinx.serialization.Serializable

/** One record that sync sends: a key of the app's store, its value (null once removed) and when it was taken. */
@Serializable
data class SyncRec(val key: String, val value: String?, val at: Long)
