package `fun`.harshit.studymarkets.data

import kotlinx.serialization.Serializable

/**
 * A data source of a dashboard: a file the user gave in filesDir/plot ([path]: CSV, JSON or a
 * log) or, with a [symbol], the server's candles of that market. [field] names the JSON fields
 * (comma separated) or the candle field to read; [format] is what DetectSection found.
 */
@Serializable
data class PDs(
    val name: String,
    val path: String = "",
    val symbol: String = "",
    val field: String = "",
    val format: String = "",
)

/**
 * One panel of a dashboard: its visualisation [kind], the [source] it reads and the keys that
 * shape the data: [x] and [y] (columns, y may list several), [series] (a column whose values split
 * the lines), [group] (a column to aggregate by), [label] (the column naming each row), [color]
 * (a hex colour or a column whose values pick colours), [filter], [sort] (`-` first for
 * descending), [limit] (`-n` keeps the last n), [format] (a decimal pattern), [unit], [min] and
 * [max] (axis bounds), [span] (1 or 2 columns). [hidden] lists the series toggled off.
 */
@Serializable
data class PPanel(
    val id: String,
    val kind: String = "line",
    val title: String = "",
    val subtitle: String = "",
    val source: String = "",
    val x: String = "",
    val y: String = "",
    val group: String = "",
    val series: String = "",
    val hidden: List<String> = emptyList(),
    val label: String = "",
    val color: String = "",
    val filter: String = "",
    val sort: String = "",
    val limit: String = "",
    val format: String = "",
    val unit: String = "",
    val min: String = "",
    val max: String = "",
    val span: Int = 1,
    val options: Map<String, String> = emptyMap(),
)

/** A dashboard: its panels and the sources they read. */
@Serializable
data class PDash(
    val id: String,
    val name: String,
    val pinned: Boolean = false,
    val panels: List<PPanel> = emptyList(),
    val sources: List<PDs> = emptyList(),
)

/** A table read from a source: column names and rows of cells. */
class PTable(val cols: List<String>, val rows: List<List<String>>) {
    fun col(name: String): Int = cols.indexOfFirst { it.equals(name, true) }
    fun cell(row: List<String>, name: String): String = col(name).let { if (it < 0) "" else row.getOrElse(it) { "" } }
}

/** A line of a chart: its name and its points. */
class PLine(val name: String, val xs: List<Double>, val ys: List<Double>)

/** A numeric column of a source, as the panel editor lists it. */
class PSeries(val name: String, val values: List<Double>)

/** One log entry. */
class PLog(val time: String, val level: String, val message: String)

/** Log entries, newest last. */
class PLogs(val entries: List<PLog>) {
    /** How many entries each level has. */
    val levels: Map<String, Int> get() = entries.groupingBy { it.level }.eachCount()
}

/**
 * What a panel shows, shaped from its source: the table after filter, sort and limit, the lines
 * (x against y, one per series or y column), the labelled values (label or group against y), the
 * logs of a log source, the error when the source could not be read, whether x is a time, and the
 * colour-key value of each labelled value.
 */
class PData(
    val table: PTable,
    val lines: List<PLine> = emptyList(),
    val pairs: List<Pair<String, Double>> = emptyList(),
    val logs: PLogs? = null,
    val error: String? = null,
    val time: Long = System.currentTimeMillis(),
    val timeX: Boolean = false,
    val keys: List<String> = emptyList(),
)
