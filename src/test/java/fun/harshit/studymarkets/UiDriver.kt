package `fun`.harshit.studymarkets

import android.app.Activity
import android.content.Intent
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.robolectric.Robolectric
import stubs.KeelServer
import stubs.keelServer
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext

/** Drives the app's Compose screen through its semantics, as the tests and the host need. */
class UiDriver(val activity: Activity) {

    /** Runs what is due on the main thread and lets a few frames pass (recomposition, effects). */
    fun idle() {
        val looper = shadowOf(Looper.getMainLooper())
        repeat(6) { looper.idleFor(Duration.ofMillis(16)); layout() }
        looper.idle()
        layout()
    }

    /** Compose measures what changed in its draw pass, which Robolectric skips: measure it here. */
    @OptIn(ExperimentalComposeUiApi::class)
    private fun layout() = windows().mapNotNull { root(it) }.forEach { if (it.hasPendingMeasureOrLayout) it.measureAndLayoutForTest() }

    private fun root(v: View): ViewRootForTest? = when {
        v is ViewRootForTest -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { root(v.getChildAt(it)) }
        else -> null
    }

    /** The activity's window, then the dialogs and popups it opened. */
    private fun windows(): List<View> {
        val all = runCatching {
            val global = Class.forName("android.view.WindowManagerGlobal")
            val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(global.getMethod("getInstance").invoke(null))
            (views as List<*>).filterIsInstance<View>()
        }.getOrDefault(emptyList())
        val decor = activity.window.decorView
        return listOf(decor) + all.filter { v -> v !== decor && generateSequence(v.context) { (it as? ContextWrapper)?.baseContext }.any { it === activity } }
    }

    fun nodes(): List<SemanticsNode> {
        idle()
        return windows().mapNotNull { root(it) }.flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }
    }

    /** What a node shows: its text, field text and content description. */
    fun label(n: SemanticsNode): String {
        val c = n.config
        return listOfNotNull(
            c.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" "),
            c.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text },
            c.getOrNull(SemanticsProperties.EditableText)?.text,
        ).joinToString(" ")
    }

    /** The lines of the screen, selected nodes marked with `[x]`. */
    fun screen(): List<String> = nodes().map { n ->
        val mark = if (n.config.getOrNull(SemanticsProperties.Selected) == true) "[x] " else ""
        mark + label(n)
    }.filter { it.isNotBlank() }

    fun find(text: String): SemanticsNode? {
        val all = nodes()
        return all.firstOrNull { label(it) == text } ?: all.firstOrNull { label(it).contains(text) }
    }

    fun has(text: String) = find(text) != null

    fun selected(text: String) = find(text)?.config?.getOrNull(SemanticsProperties.Selected) == true

    fun tap(text: String) {
        val n = find(text) ?: error("nothing shows \"$text\"")
        val target = generateSequence(n) { it.parent }.firstOrNull { SemanticsActions.OnClick in it.config }
            ?: error("\"$text\" cannot be tapped")
        check(SemanticsProperties.Disabled !in target.config) { "\"$text\" is disabled" }
        target.config[SemanticsActions.OnClick].action?.invoke()
        idle()
    }

    /** Types into the field that shows [field] (its text or label). */
    fun type(field: String, text: String) {
        val n = nodes().firstOrNull { SemanticsActions.SetText in it.config && label(it).contains(field) }
            ?: error("no field \"$field\"")
        n.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))
        idle()
    }

    /** Scrolls each scrollable part until [text] shows; false when it never does. */
    fun scroll(text: String): Boolean {
        repeat(40) {
            if (has(text)) return true
            val moved = nodes().filter { SemanticsActions.ScrollBy in it.config }.any {
                it.config[SemanticsActions.ScrollBy].action?.invoke(0f, 600f) == true
            }
            idle()
            if (!moved) return has(text)
        }
        return has(text)
    }

    fun back() { activity.onBackPressed(); idle() }

    fun waitFor(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) { idle(); Thread.sleep(20) }
        idle()
    }

    /** Waits up to [ms] until [text] shows. */
    fun waitFor(text: String, ms: Long = 5000): Boolean {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) { if (has(text)) return true; Thread.sleep(20) }
        return has(text)
    }

    /**
     * Plays the system's document picker: answers the app's pending "create document" request
     * with the file of the name it suggests in [dir]; null when none is pending.
     */
    fun pickDocument(dir: File): File? {
        val shadow = shadowOf(activity)
        val asked = shadow.peekNextStartedActivityForResult()?.intent?.takeIf { it.action == Intent.ACTION_CREATE_DOCUMENT } ?: return null
        shadow.nextStartedActivityForResult
        val file = File(dir, asked.getStringExtra(Intent.EXTRA_TITLE) ?: "document").absoluteFile
        val uri = Uri.fromFile(file)
        shadowOf(activity.contentResolver).registerOutputStreamSupplier(uri) { file.outputStream() }
        shadow.receiveResult(asked, Activity.RESULT_OK, Intent().setData(uri))
        idle()
        return file
    }

    /** Draws the window into a PNG file (needs @GraphicsMode(NATIVE)). */
    fun shot(file: File) {
        idle()
        val v = activity.window.decorView
        val bmp = Bitmap.createBitmap(v.width.coerceAtLeast(1), v.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bmp))
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    companion object {
        private var server: KeelServer? = null

        /** The in-process stand-in server, started once and made the app's server address. */
        fun server(): KeelServer {
            val s = server ?: keelServer().start().also { server = it }
            MarketsEnv.kvPut("server", s.url)
            return s
        }

        /**
         * Robolectric drops what was posted to the main looper when a test ends; when Compose's main
         * dispatcher had a post pending then (work of a screen that was still loading), it would wait
         * for it ever after, and no effect or recomposition would run in the next test. Re-arms it.
         */
        private fun rearmMainDispatcher() {
            val main = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
            listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch").forEach {
                AndroidUiDispatcher::class.java.getDeclaredField(it).apply { isAccessible = true }.setBoolean(main, false)
            }
            main.dispatch(EmptyCoroutineContext, Runnable {})
        }

        fun start(): UiDriver {
            rearmMainDispatcher()
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            return UiDriver(activity).also { it.idle() }
        }
    }
}
