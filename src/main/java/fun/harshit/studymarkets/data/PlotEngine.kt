package `fun`.harshit.studymarkets.data

import org.json.JSONObject

/** Reads a dashboard's sources and shapes what each panel shows. */
object PlotEngine {
    /** The value of [name] (a dotted path) in [json], as text; "" when it is missing. */
    @JvmStatic fun readField(json: JSONObject, name: String): String = TODO("#11")

    /** The replacement of one `{key}` of a template: its value in [values], or the match itself. */
    @JvmStatic fun resolveMatch(values: Map<String, String>, match: MatchResult): String = TODO("#11")

    /** One `key: value` line. */
    @JvmStatic fun entryLine(entry: Map.Entry<*, *>): String = TODO("#11")

    @JvmStatic fun pairLine(pair: Pair<*, *>): String = TODO("#11")

    @JvmStatic fun logLine(log: PLog): String = TODO("#11")

    @JvmStatic fun logMessage(log: PLog): String = TODO("#11")

    @JvmStatic fun formatNumber(value: Double): String = TODO("#11")

    @JvmStatic fun formatString(text: String): String = TODO("#11")

    @JvmStatic fun lineText(line: PLine): String = TODO("#11")

    @JvmStatic fun runRawFormatString(text: String): String = TODO("#11")

    /** A panel's data as text. */
    fun raw(data: PData): String = TODO("#11")

    /** The first lines of what [ds] gives, read as they come; blocking. */
    fun runRaw(ds: PDs): String = TODO("#11")
}
