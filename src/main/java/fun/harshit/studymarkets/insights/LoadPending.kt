/*
 * Suspending call returning the analyst service's pending result unchanged.
 */
package `fun`.harshit.studymarkets.insights

suspend fun loadPending(svc: AnalystService) = svc.pending()
