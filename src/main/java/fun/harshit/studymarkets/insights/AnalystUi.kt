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
  val onOpenAsset: (String) -> Unit = {},
) {
  fun ask(question: String) = onAsk(question)
}
