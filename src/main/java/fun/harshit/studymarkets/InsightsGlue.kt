package `fun`.harshit.studymarkets

/** The glue through which Insights reads the app's key-value store. */
object InsightsGlue {
    @JvmStatic
    fun kvGet(key: String): String? = MarketsEnv.kvGet(key)
}
