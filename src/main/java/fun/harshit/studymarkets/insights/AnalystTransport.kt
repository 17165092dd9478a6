package `fun`.harshit.studymarkets.insights

import kotlinx.serialization.json.JsonElement

// ==========================================================================
// Wire abstraction
// ==========================================================================

/**
 * HTTP seam for the analyst. HTTP errors are expected as `api.HttpException`;
 * any other error is treated as a reason to queue the question.
 */
interface AnalystTransport {
  /**
   * Status failures must arrive as api.HttpException. Any other exception makes ask queue the
   * question.
   */
  suspend fun get(path: String): JsonElement
  suspend fun post(path: String, body: JsonElement): JsonElement
}
