package `fun`.harshit.studymarkets.data

/** The dashboards the app keeps, and the folder of the files sources read (filesDir/plot). */
object PlotStore {
    /** One `name: count` line. */
    @JvmStatic fun pairLine(pair: Pair<*, *>): String = TODO("#11")
}
