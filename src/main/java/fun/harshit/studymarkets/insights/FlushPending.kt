/*
 * Calls the analyst service's flushPending once and returns its result.
 */
package `fun`.harshit.studymarkets.insights

suspend fun flushPendingOnce(service: AnalystService) = service.flushPending()
