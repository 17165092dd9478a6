package `fun`.harshit.studymarkets

import android.app.Activity
import android.content.Intent
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.Choreographer
import android.view.MotionEvent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.robolectric.Robolectric
import stubs.KeelServer
import stubs.keelServer
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext

/** Drives the app's Compose screen through its semantics, as the tests and the host need. */
class UiDriver(val activity: Activity) {
    /** Re-armed again for an activity a test built itself, before a tap needs a recomposition. */
    init { rearmMainDispatcher() }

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

    /** The lines of the screen, selected nodes and switches that are on marked with `[x]`, switches that are off with `[ ]`. */
    fun screen(): List<String> = nodes().map { n ->
        val on = n.config.getOrNull(SemanticsProperties.ToggleableState)
        val mark = if (n.config.getOrNull(SemanticsProperties.Selected) == true || on == ToggleableState.On) "[x] " else if (on == ToggleableState.Off) "[ ] " else ""
        mark + label(n)
    }.filter { it.isNotBlank() }

    /** The [nth] node of those [where] allows that shows [text] (exactly, else in part). */
    fun find(text: String, nth: Int = 1, where: (SemanticsNode) -> Boolean = { true }): SemanticsNode? {
        val all = nodes().filter(where)
        return (all.filter { label(it) == text }.ifEmpty { all.filter { label(it).contains(text) } }).getOrNull(nth - 1)
    }

    /** The [nth] node that shows [text]; else an error that says what the screen shows. */
    private fun shown(text: String, nth: Int = 1) = find(text, nth)
        ?: error("nothing shows \"$text\"" + (if (nth > 1) " $nth times" else "") + "; the screen shows ${screen()}")

    private fun <T> action(text: String, key: SemanticsPropertyKey<T>): T =
        find(text) { key in it.config }?.config?.get(key) ?: error("no \"$text\" to do that on")

    /** Sets the slider [text] to [value], as a drag of it would. */
    fun slide(text: String, value: Float) { action(text, SemanticsActions.SetProgress).action?.invoke(value); idle() }

    /** Runs the accessibility action [name] of the node [text] (a chart's "Zoom in", say). */
    fun act(text: String, name: String) {
        action(text, SemanticsActions.CustomActions).firstOrNull { it.label == name }?.action?.invoke() ?: error("\"$text\" has no action \"$name\"")
        idle()
    }

    /** A finger's tap at ([fx], [fy]) of the node [text], as fractions of its size; then past the wait for a second tap. */
    fun touch(text: String, fx: Float, fy: Float) {
        val b = shown(text).boundsInWindow
        val (x, y) = b.left + b.width * fx to b.top + b.height * fy
        val t = SystemClock.uptimeMillis()
        val v = activity.window.decorView
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0))
        waitFor(500)
    }

    private var toastsSeen = 0

    /** The texts of the toasts the app showed since the last call. */
    fun toasts(): List<String> {
        val shown = shadowOf(activity.application).shownToasts
        val text = ShadowToast::class.java.getDeclaredField("text").apply { isAccessible = true }
        return shown.drop(toastsSeen).also { toastsSeen = shown.size }.map { text.get(Shadow.extract(it)) as String }
    }

    fun has(text: String) = find(text) != null

    fun selected(text: String) = find(text)?.config?.getOrNull(SemanticsProperties.Selected) == true

    fun tap(text: String, nth: Int = 1) {
        val n = shown(text, nth)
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

    /** Draws the window, and the dialogs over it with the dim behind them, into a PNG file (needs @GraphicsMode(NATIVE)). */
    fun shot(file: File) {
        idle()
        val v = activity.window.decorView
        val bmp = Bitmap.createBitmap(v.width.coerceAtLeast(1), v.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        windows().forEach { w ->
            val lp = w.layoutParams as WindowManager.LayoutParams
            if (w !== v && lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) canvas.drawColor(Color.argb((lp.dimAmount * 255).toInt(), 0, 0, 0))
            // Placed as the window manager places it: by its gravity and offsets on the screen.
            val at = Rect().also { Gravity.apply(lp.gravity, w.width, w.height, Rect(0, 0, v.width, v.height), lp.x, lp.y, it) }
            canvas.save(); canvas.translate(at.left.toFloat(), at.top.toFloat()); w.draw(canvas); canvas.restore()
        }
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
         * Robolectric also resets the main Choreographer before it drops those posts: a frame that
         * another thread asks for in between (a reply of the last test resuming on that dispatcher)
         * leaves it sure that a frame is due that never comes, so no traversal attaches the next
         * activity's views and its screen stays blank. Clears that; the dispatch asks for a frame again.
         * All under the dispatcher's lock: a reply that resumed on it from another thread in between
         * would have its frame asked for just before that is cleared, and Compose would wait for it
         * ever after, so that a tap changes nothing on the screen.
         */
        private fun rearmMainDispatcher() {
            val main = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
            synchronized(AndroidUiDispatcher::class.java.getDeclaredField("lock").apply { isAccessible = true }.get(main)!!) {
                listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch").forEach {
                    AndroidUiDispatcher::class.java.getDeclaredField(it).apply { isAccessible = true }.setBoolean(main, false)
                }
                Choreographer::class.java.getDeclaredField("mFrameScheduled").apply { isAccessible = true }.setBoolean(main.choreographer, false)
                main.dispatch(EmptyCoroutineContext, Runnable {})
            }
        }

        fun start(): UiDriver {
            rearmMainDispatcher()
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            return UiDriver(activity).also { it.idle() }
        }
    }
}
