/*
 * Prepares shared state before any screen runs. It records the Application, installs the Insights
 * environment with lazy suppliers for the token, directories, analyst and store writer, applies
 * Handover, then starts SyncEngine.
 */
package `fun`.harshit.studymarkets

import android.app.Application
import app.ui.UiActionDispatcher
import `fun`.harshit.studymarkets.handover.Handover
import `fun`.harshit.studymarkets.insights.InsightsEnv
import `fun`.harshit.studymarkets.insights.KeelAnalystTransport
import `fun`.harshit.studymarkets.sync.SyncEngine

/** Sets up the app's environment before any screen runs. */
class MarketsApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Must come first: MarketsEnv's store and server lookups read the lateinit app and throw
        // until it is set.
        MarketsEnv.app = this
        val analyst = KeelAnalystTransport { MarketsEnv.token }
        @Suppress("UNCHECKED_CAST")
        InsightsEnv.install({ MarketsEnv.token }, { cacheDir }, { filesDir }, { analyst }, UiActionDispatcher(27) as (String) -> String?, MarketsEnv::kvPut)
        Handover.applyOnStart()
        SyncEngine.start(this)
    }
}
