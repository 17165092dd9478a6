/*
 * Forwards the question to svc.ask and returns its result unchanged.
 */
package `fun`.harshit.studymarkets.insights

internal suspend fun analystAsk(svc: AnalystService, q: String) = svc.ask(q)
