/*
 * Suspending call returning the analyst service's history result unchanged.
 */
package `fun`.harshit.studymarkets.insights

suspend fun loadHistory(svc: AnalystService) = svc.history()
