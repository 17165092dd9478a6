/*
 * Returns whatever svc.history() produces, with no extra processing or caching.
 */
package `fun`.harshit.studymarkets.insights

internal suspend fun analystHistory(svc: AnalystService) = svc.history()
