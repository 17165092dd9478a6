package `fun`.harshit.studymarkets.data

import `fun`.harshit.studymarkets.MarketsStore
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import org.json.JSONArray
import org.json.JSONObject
import java.io.FileNotFoundException
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Reads a dashboard's sources and shapes what each panel shows. A file source is read from the
 * plot folder in the format DetectSection found (or detects it again); a source with a symbol reads
 * the server's daily candles. What it does and every failure go to the engine's log, plot.log.
 */
object PlotEngine {
    private val logRow = Regex("""^(\S+)\s+\[?(TRACE|DEBUG|INFO|WARN|WARNING|ERROR|FATAL)]?:?\s+(.*)$""", RegexOption.IGNORE_CASE)
    private val template = Regex("""\{([A-Za-z0-9_.]+)}""")
    private val condition = Regex("""^\s*([^<>=!~]+?)\s*(>=|<=|!=|=|>|<|~)\s*(.*?)\s*$""")
    private val dates = listOf("yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd")
    val candleCols = listOf("time", "open", "high", "low", "close", "volume")

    /** The format of a source's text: json, ndjson, log, tsv, csv (or empty); a `.log` [name] is a log. */
    fun detect(name: String, text: String): String {
        val t = text.trim()
        val lines = t.lines().filter { it.isNotBlank() }
        val first = lines.firstOrNull().orEmpty()
        return when {
            t.isEmpty() -> "empty"
            t.startsWith("[") -> "json"
            t.startsWith("{") -> if (lines.size > 1 && first.trim().endsWith("}")) "ndjson" else "json"
            name.endsWith(".log", true) || logRow.matches(first.trim()) -> "log"
            first.count { it == '\t' } > first.count { it == ',' } -> "tsv"
            else -> "csv"
        }
    }

    /** CSV with a header row; quoted cells may hold the delimiter, line breaks and doubled quotes. */
    fun parseCsv(text: String, delimiter: Char = ','): PTable {
        val rows = mutableListOf<List<String>>()
        var row = mutableListOf<String>()
        val cell = StringBuilder()
        var quoted = false
        fun endRow() {
            row += cell.toString().trim(); cell.clear()
            if (row.any { it.isNotEmpty() }) rows += row
            row = mutableListOf()
        }
        var i = 0
        while (i < text.length) {
            val c = text[i]
            when {
                quoted && c == '"' && text.getOrNull(i + 1) == '"' -> { cell.append('"'); i++ }
                c == '"' -> quoted = !quoted
                quoted -> cell.append(c)
                c == delimiter -> { row += cell.toString().trim(); cell.clear() }
                c == '\n' -> endRow()
                c != '\r' -> cell.append(c)
            }
            i++
        }
        endRow()
        val head = rows.firstOrNull() ?: return PTable(emptyList(), emptyList())
        return PTable(head, rows.drop(1).map { r -> head.indices.map { r.getOrElse(it) { "" } } })
    }

    /**
     * JSON: an array of objects, an object holding such an array, or one object a line (ndjson).
     * [fields] names the columns (dotted paths, comma separated); by default the first object's keys.
     */
    fun parseJson(text: String, fields: String, lines: Boolean = false): PTable {
        val t = text.trim()
        val objs = when {
            lines -> t.lines().filter { it.isNotBlank() }.map { JSONObject(it) }
            t.startsWith("[") -> objects(JSONArray(t))
            else -> JSONObject(t).let { o -> o.keys().asSequence().mapNotNull { o.optJSONArray(it) }.firstOrNull()?.let(::objects) ?: listOf(o) }
        }
        val cols = fields.split(',').map { it.trim() }.filter { it.isNotEmpty() }
            .ifEmpty { objs.firstOrNull()?.keys()?.asSequence()?.toList().orEmpty() }
        @Suppress("UNCHECKED_CAST")
        return PTable(cols, objs.map { o -> cols.map(PlotRawLookup(o, 1) as (String) -> String) })
    }

    private fun objects(a: JSONArray) = (0 until a.length()).mapNotNull { a.optJSONObject(it) }

    /** Log lines `time LEVEL message`; a line without that shape continues the message before it. */
    fun parseLog(text: String): PLogs {
        val out = mutableListOf<PLog>()
        text.lines().filter { it.isNotBlank() }.forEach { l ->
            val m = logRow.matchEntire(l.trim())
            if (m != null) out += PLog(m.groupValues[1], level(m.groupValues[2]), m.groupValues[3])
            else out.removeLastOrNull()?.let { out += PLog(it.time, it.level, it.message + "\n" + l.trim()) } ?: run { out += PLog("", "INFO", l.trim()) }
        }
        return PLogs(out)
    }

    private fun level(l: String) = when (val u = l.uppercase()) { "WARNING" -> "WARN"; "FATAL" -> "ERROR"; "TRACE" -> "DEBUG"; else -> u }

    /** The value of [name] (a dotted path; a number steps into an array) in [json], as text; "" when missing. */
    @JvmStatic fun readField(json: JSONObject, name: String): String {
        var cur: Any? = json
        for (part in name.split('.')) {
            cur = when (cur) {
                is JSONObject -> cur.opt(part)
                is JSONArray -> part.toIntOrNull()?.let { cur.opt(it) }
                else -> null
            }
        }
        return if (cur == null || cur == JSONObject.NULL) "" else cur.toString()
    }

    /** The replacement of one `{key}` of a template: its value in [values], or the match itself. */
    @JvmStatic fun resolveMatch(values: Map<String, String>, match: MatchResult): String = values[match.groupValues[1]] ?: match.value

    /** [text] with each `{key}` replaced by its value (PlotMarketsMapper's default kind is the replacement). */
    @Suppress("UNCHECKED_CAST")
    fun fill(text: String, values: Map<String, String>): String = template.replace(text, PlotMarketsMapper(values, 2) as (MatchResult) -> CharSequence)

    /** Reads [ds]: its table, and its log entries when it is a log. Throws when it cannot be read. */
    fun load(ds: PDs): Pair<PTable, PLogs?> {
        if (ds.symbol.isNotBlank()) return candles(ds) to null
        val f = PlotStore.file(ds.path)
        if (ds.path.isBlank() || !f.isFile) throw FileNotFoundException("${ds.path.ifBlank { "(no path)" }} is not in the plot folder")
        val text = f.readText()
        return when (ds.format.ifBlank { detect(f.name, text) }) {
            "json" -> parseJson(text, ds.field) to null
            "ndjson" -> parseJson(text, ds.field, true) to null
            "log" -> parseLog(text).let { logs -> PTable(listOf("time", "level", "message"), logs.entries.map { listOf(it.time, it.level, it.message) }) to logs }
            "tsv" -> parseCsv(text, '\t') to null
            else -> parseCsv(text, if (text.lineSequence().first().count { it == ';' } > text.lineSequence().first().count { it == ',' }) ';' else ',') to null
        }
    }

    /** The server's daily candles of the source's symbol; with a field, only time and that field. */
    private fun candles(ds: PDs): PTable {
        val root = MarketsStore.plotCandles(ds.symbol.trim())
        val rows = root.jsonObject["candles"]?.jsonArray.orEmpty().map { c ->
            when (c) {
                is JsonArray -> candleCols.indices.map { (c.getOrNull(it) as? JsonPrimitive)?.content.orEmpty() }
                is JsonObject -> candleCols.map { k -> ((c[k] ?: c[k.take(1)]) as? JsonPrimitive)?.content.orEmpty() }
                else -> emptyList()
            }
        }.filter { it.isNotEmpty() }.map { r -> listOf(isoTime(r[0])) + r.drop(1) }
        val t = PTable(candleCols, rows)
        val f = ds.field.trim().lowercase()
        return if (f.isEmpty() || t.col(f) < 0) t else PTable(listOf("time", f), rows.map { listOf(it[0], t.cell(it, f)) })
    }

    /** An epoch time (seconds below 1e11, else ms) as an ISO time in UTC; other text as it is. */
    fun isoTime(text: String): String = text.toDoubleOrNull()?.let { v ->
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(if (v < 1e11) (v * 1000).toLong() else v.toLong()))
    } ?: text

    /** [panel]'s source in [dash], read and shaped; a source that cannot be read gives the error, logged. */
    fun read(dash: PDash, panel: PPanel): PData {
        val ds = dash.sources.firstOrNull { it.name == panel.source }
        return try {
            if (ds == null) throw IllegalArgumentException("No source named \"${panel.source}\"")
            val (table, logs) = load(ds)
            shape(panel, table, logs).also { log("DEBUG", "${panel.title.ifBlank { panel.kind }}: ${it.table.rows.size} rows from ${ds.name}") }
        } catch (e: Exception) {
            val msg = e.message ?: e.toString()
            log("ERROR", "${panel.title.ifBlank { panel.kind }}: $msg")
            PData(PTable(emptyList(), emptyList()), error = msg)
        }
    }

    /** A number, or a time in ms for dates and ISO times; null for anything else. */
    fun xValue(text: String): Double? = text.trim().toDoubleOrNull() ?: timeOf(text.trim())?.toDouble()

    /** A date or an ISO date and time (UTC) in ms; null for anything else. */
    fun timeOf(text: String): Long? = if (text.length < 10 || text[4] != '-') null else dates.firstNotNullOfOrNull { p ->
        val f = SimpleDateFormat(p, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC"); isLenient = false }
        runCatching { f.parse(text) }.getOrNull()?.time
    }

    /** Whether [row] passes [filter]: `key op value` parts joined by `&` (= != > < >= <= ~), or text any cell holds. */
    fun matches(filter: String, table: PTable, row: List<String>): Boolean = filter.split('&').map { it.trim() }.filter { it.isNotEmpty() }.all { part ->
        val m = condition.matchEntire(part)
        val i = m?.let { table.col(it.groupValues[1]) } ?: -1
        if (m == null || i < 0) return@all row.any { it.contains(part, true) }
        val cell = row.getOrElse(i) { "" }
        val want = m.groupValues[3]
        val cmp = cell.toDoubleOrNull()?.let { a -> want.toDoubleOrNull()?.let { a.compareTo(it) } } ?: cell.compareTo(want, true)
        when (m.groupValues[2]) {
            "=" -> cmp == 0
            "!=" -> cmp != 0
            ">" -> cmp > 0
            "<" -> cmp < 0
            ">=" -> cmp >= 0
            "<=" -> cmp <= 0
            else -> cell.contains(want, true)
        }
    }

    /** The y columns of [panel] in [table]: its y list, else the first numeric column that is not x. */
    fun yCols(panel: PPanel, table: PTable): List<String> = panel.y.split(',').map { it.trim() }.filter { table.col(it) >= 0 }.ifEmpty {
        table.cols.filter { c -> !c.equals(panel.x, true) && table.rows.isNotEmpty() && table.rows.all { table.cell(it, c).toDoubleOrNull() != null } }.take(1)
    }

    /** Filters, sorts and limits [table] as [panel] says, then gives its lines and labelled values. */
    fun shape(panel: PPanel, table: PTable, logs: PLogs? = null): PData {
        var rows = table.rows.filter { matches(panel.filter, table, it) }
        val key = panel.sort.trim().removePrefix("-")
        if (key.isNotEmpty() && table.col(key) >= 0) {
            val by = Comparator<List<String>> { a, b ->
                val x = table.cell(a, key); val y = table.cell(b, key)
                x.toDoubleOrNull()?.let { p -> y.toDoubleOrNull()?.let { p.compareTo(it) } } ?: x.compareTo(y, true)
            }
            rows = rows.sortedWith(if (panel.sort.trim().startsWith("-")) by.reversed() else by)
        }
        panel.limit.trim().toIntOrNull()?.let { n -> rows = if (n < 0) rows.takeLast(-n) else rows.take(n) }
        val t = PTable(table.cols, rows)
        val ys = yCols(panel, t)
        val hasX = t.col(panel.x) >= 0
        val xs = rows.mapIndexed { i, r -> if (hasX) xValue(t.cell(r, panel.x)) ?: i.toDouble() else i.toDouble() }
        val timeX = hasX && rows.isNotEmpty() && t.cell(rows[0], panel.x).let { it.toDoubleOrNull() == null && timeOf(it) != null }
        val splits = if (t.col(panel.series) >= 0) rows.indices.groupBy { t.cell(rows[it], panel.series) } else mapOf("" to rows.indices.toList())
        val lines = splits.flatMap { (s, idx) ->
            ys.map { y ->
                val pts = idx.mapNotNull { i -> t.cell(rows[i], y).toDoubleOrNull()?.let { xs[i] to it } }
                PLine(listOf(s, y).filter { it.isNotEmpty() }.let { if (s.isNotEmpty() && ys.size == 1) s else it.joinToString(" ") }, pts.map { it.first }, pts.map { it.second })
            }
        }.filter { it.name !in panel.hidden }
        val y0 = ys.firstOrNull()
        val value = { r: List<String> -> y0?.let { t.cell(r, it).toDoubleOrNull() } }
        val named = listOf(panel.group, panel.label, panel.x).firstOrNull { t.col(it) >= 0 }
        val byGroup = t.col(panel.group) >= 0
        val groups = rows.groupBy { r -> if (named != null) t.cell(r, named) else (rows.indexOf(r) + 1).toString() }
        val pairs = if (byGroup) groups.map { (g, rs) -> g to aggregate(panel.options["agg"], rs.mapNotNull(value)) }
        else rows.mapIndexedNotNull { i, r -> value(r)?.let { (if (named != null) t.cell(r, named) else "${i + 1}") to it } }
        val colorCol = t.col(panel.color) >= 0
        val keys = if (!colorCol) emptyList() else if (byGroup) groups.values.map { t.cell(it.first(), panel.color) } else rows.filter { value(it) != null }.map { t.cell(it, panel.color) }
        return PData(t, lines, pairs, logs?.let { PLogs(rows.map { PLog(it[0], it[1], it[2]) }) }, timeX = timeX, keys = keys)
    }

    /** sum (the default), avg, count, min, max or last of [values]. */
    fun aggregate(how: String?, values: List<Double>): Double = when (how) {
        "avg" -> values.average().takeIf { !it.isNaN() } ?: 0.0
        "count" -> values.size.toDouble()
        "min" -> values.minOrNull() ?: 0.0
        "max" -> values.maxOrNull() ?: 0.0
        "last" -> values.lastOrNull() ?: 0.0
        else -> values.sum()
    }

    /** last, first, change (%), min, max, mean and count of [values]; empty for none. */
    fun stats(values: List<Double>): Map<String, Double> = if (values.isEmpty()) emptyMap() else linkedMapOf(
        "last" to values.last(), "first" to values.first(),
        "change" to if (values.first() == 0.0) 0.0 else (values.last() - values.first()) / Math.abs(values.first()) * 100,
        "min" to values.min(), "max" to values.max(), "mean" to values.average(), "count" to values.size.toDouble(),
    )

    /** The values a panel's title and subtitle may name: `{last}`, `{min}`, `{count}`, `{unit}`, `{source}`... */
    fun vars(panel: PPanel, data: PData): Map<String, String> =
        stats(data.lines.firstOrNull()?.ys.orEmpty()).mapValues { formatNumber(it.value) } +
            mapOf("unit" to panel.unit, "source" to panel.source, "rows" to data.table.rows.size.toString())

    /** One `key: value` line. */
    @JvmStatic fun entryLine(entry: Map.Entry<*, *>): String = "${entry.key}: ${(entry.value as? Double)?.let(::formatNumber) ?: entry.value}"

    @JvmStatic fun pairLine(pair: Pair<*, *>): String = "${pair.first}: ${(pair.second as? Double)?.let(::formatNumber) ?: pair.second}"

    @JvmStatic fun logLine(log: PLog): String = "${log.time} ${log.level} ${log.message}".trim()

    @JvmStatic fun logMessage(log: PLog): String = log.message

    @JvmStatic fun formatNumber(value: Double): String = DecimalFormat("#,##0.####").format(value)

    /** A cell as raw shows it: quoted when it holds a comma or a space. */
    @JvmStatic fun formatString(text: String): String = if (text.any { it == ',' || it == ' ' }) "\"$text\"" else text

    @JvmStatic fun lineText(line: PLine): String = "${line.name} (${line.ys.size} points): " + line.ys.takeLast(12).joinToString(", ", transform = formatter(MarketsToolsRouter(7)))

    /** A line of a source as runRaw shows it: tabs opened up, cut at 160 characters. */
    @JvmStatic fun runRawFormatString(text: String): String = text.replace("\t", "  ").let { if (it.length > 160) it.take(159) + "…" else it }

    @Suppress("UNCHECKED_CAST")
    private fun <T> formatter(f: Any) = f as (T) -> String

    /**
     * A panel's data as text: its columns, the first line's stats, its labelled values, lines and
     * logs, through its line formatters (MarketsToolsRouter kinds 5-10, MarketsToolsMapper kind 14).
     */
    fun raw(data: PData): String = buildString {
        data.error?.let { append("error: ").append(it).append('\n') }
        if (data.table.cols.isNotEmpty()) append("columns: ").append(data.table.cols.joinToString(", ", transform = formatter(MarketsToolsRouter(8)))).append('\n')
        append("rows: ").append(data.table.rows.size).append('\n')
        data.lines.firstOrNull()?.let { l -> append(stats(l.ys).entries.joinToString("\n", transform = formatter(MarketsToolsMapper(14)))).append('\n') }
        if (data.pairs.isNotEmpty()) append(data.pairs.joinToString("\n", transform = formatter(MarketsToolsRouter(5)))).append('\n')
        if (data.lines.isNotEmpty()) append(data.lines.joinToString("\n", transform = formatter(MarketsToolsRouter(9)))).append('\n')
        data.logs?.entries?.let { e ->
            append(e.joinToString("\n", transform = formatter(MarketsToolsRouter(6)))).append('\n')
            e.filter { it.level == "ERROR" }.takeIf { it.isNotEmpty() }?.let { append("errors: ").append(it.joinToString("; ", transform = formatter(MarketsToolsRouter(10)))).append('\n') }
        }
    }.trim()

    /**
     * The first lines of what [ds] gives, read as they come (a JSON object a line); blocking, throws
     * when unreadable; its line formatter is MarketsToolsRouter kind 11.
     */
    fun runRaw(ds: PDs, count: Int = 20): String {
        if (ds.symbol.isNotBlank()) return load(ds).first.let { t -> (listOf(t.cols) + t.rows).take(count).map { it.joinToString(",") }.joinToString("\n", transform = formatter(MarketsToolsRouter(11))) }
        val f = PlotStore.file(ds.path)
        if (ds.path.isBlank() || !f.isFile) throw FileNotFoundException("${ds.path.ifBlank { "(no path)" }} is not in the plot folder")
        val text = f.readText()
        val format = ds.format.ifBlank { detect(f.name, text) }
        val lines = if (format == "json" || format == "ndjson") {
            val t = parseJson(text, ds.field, format == "ndjson")
            val objs = if (format == "ndjson") text.lines().filter { it.isNotBlank() }.map { JSONObject(it) } else (if (text.trim().startsWith("[")) objects(JSONArray(text.trim())) else emptyList())
            @Suppress("UNCHECKED_CAST")
            objs.take(count).map { o -> t.cols.zip(t.cols.map(PlotRawLookup(o, 0) as (String) -> String)).joinToString(" | ") { (c, v) -> "$c=$v" } }.ifEmpty { text.lines().take(count) }
        } else text.lines().filter { it.isNotBlank() }.take(count)
        return "format: $format\n" + lines.joinToString("\n", transform = formatter(MarketsToolsRouter(11)))
    }

    /** Adds an entry to the engine's log (plot.log in the plot folder). */
    fun log(level: String, message: String) {
        val time = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(Date())
        runCatching { PlotStore.file("plot.log").appendText("$time $level ${message.replace('\n', ' ')}\n") }
    }

    /** The engine's log. */
    fun logs(): PLogs = PlotStore.file("plot.log").let { if (it.isFile) parseLog(it.readText()) else PLogs(emptyList()) }
}
