package `fun`.harshit.studymarkets.insights

// ==========================================================================
// UI state holder
// ==========================================================================

/** What the analyst screen shows, and the callbacks it uses. */
class AnalystUi(
  val history: List<Answer>,
  val pending: List<String>,
  val busy: Boolean,
  val notice: String?,
  val onAsk: (String) -> Unit,
  val onRetryPending: () -> Unit,
  @Suppress("UNCHECKED_CAST")
  val onOpenAsset: (String) -> Unit = InsightsMappingRouter(3) as (String) -> Unit,
) {
  fun ask(question: String) = onAsk(question)

  companion object {
    /** The default [onOpenAsset]: with nowhere to open an asset, the pick is ignored. */
    @JvmStatic fun ignoreAsset(symbol: String): Any = Unit
  }
}
