package `fun`.harshit.studymarkets

import android.app.Application
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Who shared the token this app uses; a null owner means the app's own. */
data class Identity(val owner: String?)

/**
 * The app's environment: the Application, its "markets" key-value store, the server address and
 * the token that Keel shares with it.
 */
object MarketsEnv {
    lateinit var app: Application

    private fun prefs() = app.getSharedPreferences("markets", Context.MODE_PRIVATE)

    fun kvGet(key: String): String? = prefs().getString(key, null)

    fun kvPut(key: String, value: String) { prefs().edit().putString(key, value).apply() }

    /** The user's Keel server: the `server_url` resource, unless the store holds another. */
    val server: String get() = kvGet("server") ?: app.getString(R.string.server_url)

    @Volatile var token: String? = null
        private set

    @Volatile var identity: Identity = Identity(null)
        private set

    /** Reads the token that Keel left in the store, with its owner; blocking. */
    fun resolveToken(): String? {
        token = kvGet("token")?.takeIf { it.isNotBlank() }
        identity = Identity(kvGet("token_owner"))
        return token
    }
}

/** Tab switches requested from outside MarketsHome; state, so a request recomposes the home. */
object MarketsNav {
    var tabRequest: Int? by mutableStateOf(null)
}

/** Starts another Keel app by its package; says so when that app is not installed. */
fun openApp(context: Context, packageName: String): Boolean {
    val intent = context.packageManager.getLaunchIntentForPackage(packageName)
    if (intent == null) {
        Toast.makeText(context, "That app is not installed", Toast.LENGTH_SHORT).show()
        return false
    }
    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    return true
}
