package `fun`.harshit.studymarkets

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import `fun`.harshit.studymarkets.data.MarketsTools
import `fun`.harshit.studymarkets.handover.MarketsBackup
import kotlinx.serialization.json.jsonObject
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.system.exitProcess

/**
 * The host program of the README's start command: Robolectric stands in for the device. It
 * starts the stand-in server (stubs/) on loopback, points the app at it, launches MainActivity, prints the screen and then runs the commands read from standard input:
 * `screen`, `tap <text> [#n]` (the n-th node of that text, unless a node shows the `#n` too), `type <field> <text>` (quote a field of
 * several words), `scroll <text>`, `slide <label> <value>`, `act <label> <action>` (an accessibility
 * action), `touch <label> <x> <y>` (a tap at fractions of the node's size), `back`, `wait <ms>`,
 * `shot <file.png>` (dialogs included), `verify [backup file]` (the last one saved by default),
 * `server down|up` (the stand-in stops or starts answering), `quit`. It prints the toasts the app
 * shows after each command. `-Dhost.night=true` starts in the dark look, `-Dhost.screen=w840dp-h5200dp-mdpi` on a screen
 * of that size (a tall one pictures a whole dashboard). It plays the system's document picker: a
 * file the app asks to create is saved under the name it suggests in the working folder. As the
 * device's user would, `push <file>` puts a file in the app's plot folder and `clip <file>` puts a
 * file's text on the clipboard. As the caller of the app's tools, `tool <name> [JSON arguments]`
 * prints a tool's answer (and the activity it started, if any).
 */
object MarketsHost {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore.runClasses(HostSession::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class HostSession {
    /** A field or label (quoted when it has several words) and the rest of the line. */
    private fun split(rest: String) = if (rest.startsWith("\"")) {
        rest.drop(1).substringBefore('"') to rest.drop(1).substringAfter('"').trim()
    } else rest.substringBefore(' ') to rest.substringAfter(' ', "")

    @Test
    fun run() {
        if (System.getProperty("host.night") == "true") RuntimeEnvironment.setQualifiers("+night")
        System.getProperty("host.screen")?.let { RuntimeEnvironment.setQualifiers("+$it") }
        println("Keel stand-in server on ${UiDriver.server().url}")
        val ui = UiDriver.start()
        fun print() = println(ui.screen().joinToString("\n", "--- screen ---\n", "\n--------------"))
        print()
        val input = System.`in`.bufferedReader()
        var picked: File? = null
        while (true) {
            print("> "); System.out.flush()
            val line = input.readLine()?.trim() ?: break
            val (cmd, rest) = line.split(' ', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            try {
                when (cmd) {
                    "" -> {}
                    "screen" -> print()
                    "tap" -> {
                        val nth = Regex("(.*) #(\\d+)").matchEntire(rest)
                        if (nth != null && !ui.has(rest)) ui.tap(nth.groupValues[1], nth.groupValues[2].toInt()) else ui.tap(rest)
                        ui.pickDocument(File("."))?.let { picked = it; println("picker: saved as ${it.canonicalPath}") }
                        print()
                    }
                    "verify" -> MarketsBackup.verify((if (rest.isBlank()) picked else File(rest))!!.readText()).let {
                        println(if (it.ok) "verified: ${it.counts}" else "refused: ${it.reason}")
                    }
                    "type" -> { val (field, text) = split(rest); ui.type(field, text); print() }
                    "slide" -> { val (label, value) = split(rest); ui.slide(label, value.toFloat()); print() }
                    "act" -> { val (label, action) = split(rest); ui.act(label, action.trim('"')); print() }
                    "touch" -> {
                        val (label, at) = split(rest)
                        val (x, y) = at.split(' ').map { it.toFloat() }
                        ui.touch(label, x, y); print()
                    }
                    "server" -> {
                        UiDriver.server().down = when (rest) { "down" -> true; "up" -> false; else -> error("server down or server up") }
                        println("the stand-in server is $rest")
                    }
                    "scroll" -> { if (!ui.scroll(rest)) println("\"$rest\" never showed"); print() }
                    "back" -> { ui.back(); print() }
                    "wait" -> { ui.waitFor(rest.toLongOrNull() ?: 1000); print() }
                    "shot" -> { ui.shot(File(rest)); println("wrote $rest") }
                    "push" -> File(rest).let { it.copyTo(File(ui.activity.filesDir, "plot/${it.name}"), true); println("pushed ${it.name}") }
                    "clip" -> {
                        (ui.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("host", File(rest).readText()))
                        println("the clipboard holds $rest")
                    }
                    "tool" -> {
                        val (name, args) = rest.substringBefore(' ') to rest.substringAfter(' ', "{}")
                        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
                        println(MarketsTools.call(name, MarketsStore.json.parseToJsonElement(args).jsonObject))
                        Shadows.shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { println("started: $it") }
                    }
                    "quit" -> break
                    else -> println("commands: screen, tap, type, scroll, slide, act, touch, back, wait, shot, verify, server, push, clip, tool, quit")
                }
            } catch (e: Exception) {
                println("error: ${e.message}")
            }
            ui.toasts().forEach { println("toast: $it") }
        }
    }
}
