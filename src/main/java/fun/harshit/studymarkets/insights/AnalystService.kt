package `fun`.harshit.studymarkets.insights

import api.HttpException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

// ==========================================================================
// The shared data service
// ==========================================================================

/**
 * The Market Analyst data layer: ask, receive a job id at once, poll until the
 * answer is ready, keep queued questions, and load history.
 *
 * @param now the clock used for timestamps and the polling window.
 * @param pollMs the delay between checks; default 3 seconds.
 */
class AnalystService(
  private val transport: AnalystTransport,
  private val store: AnswerStore,
  private val now: () -> Long = System::currentTimeMillis,
  private val pollMs: Long = 3_000L,
) {
  /** The raw server JSON for each answer, by answer id. */
  private val raws = HashMap<String, JsonElement>()

  /**
   * Ask a new question. Returns the outcome: a job id to poll, a failure, a
   * queued-for-later result, or a no-server result. Errors other than
   * cancellation are turned into an outcome by [classify]; a queued outcome
   * also adds the question to the pending queue.
   */
  suspend fun ask(question: String, symbols: List<String> = emptyList()): AskOutcome {
    // Trim before capping, so a blank question fails here without a network call; anything past
    // 500 characters is cut off.
    val trimmed = question.trim().take(500)
    if (trimmed.isEmpty()) return AskOutcome.Failed("Type a question first.")
    return try {
      val body = buildJsonObject {
        put("question", trimmed)
        // At most the first 8 symbols are sent, and the key is left out entirely when there are
        // none.
        if (symbols.isNotEmpty()) put("symbols", buildJsonArray { symbols.take(8).forEach { add(JsonPrimitive(it)) } })
      }
      val id = InsightsParse.jobStart(transport.post("/actions/markets/analyst/ask", body))
        ?: return AskOutcome.Failed("The server did not return a job.")
      // The queue is rewritten only after a job id arrives, so a failed post leaves it as it was.
      store.savePending(AskQueue.remaining(store.pending(), trimmed))
      // The new answer goes first, replacing any older entry with the same id.
      store.save(
        listOf(
          Answer(
            id = id, question = trimmed, status = "queued", answer = null,
            evidence = emptyList(), newReadings = emptyList(), nextSteps = emptyList(),
            askedAt = now(), error = null,
          ),
        ) + store.history().filterNot { it.id == id },
        raws,
      )
      AskOutcome.Started(id)
    } catch (e: CancellationException) {
      throw e
    } catch (e: Exception) {
      classify(e).also { outcome ->
        if (outcome is AskOutcome.Queued) store.savePending(AskQueue.add(store.pending(), trimmed))
      }
    }
  }

  /** Map a thrown error to an outcome. */
  fun classify(e: Throwable): AskOutcome = when {
    // Checked before queueable, because 501 is at least 500 and would otherwise be queued instead
    // of reported as NoServer.
    e is HttpException && (e.code == 404 || e.code == 501) -> AskOutcome.NoServer
    e is HttpException && queueable(e) -> AskOutcome.Queued
    e is HttpException -> AskOutcome.Failed(InsightsPolicy.errorText(e.message ?: "Server error ${e.code}"))
    else -> AskOutcome.Queued // any other error queues rather than fails
  }

  /** Send queued questions in order. Returns the ids started. */
  suspend fun flushPending(): List<String> {
    val started = mutableListOf<String>()
    // Reads the queue once. Each successful ask rewrites the stored queue, and stopping early
    // keeps the rest in their original order.
    for (question in store.pending()) {
      when (val outcome = ask(question)) {
        is AskOutcome.Started -> started += outcome.id
        else -> return started // stop at the first question that did not start
      }
    }
    return started
  }

  /** Load the saved answers. */
  fun history(): List<Answer> = store.history()

  /** The queued questions. */
  fun pending(): List<String> = store.pending()

  /**
   * Poll job [id] until it is ready or [AskQueue.pollsLeft] says time is up.
   * Each interim state is handed to [onUpdate] so the screen can show a live
   * step, and each state read from the server is written to history. Returns
   * the final answer, or a failed state if the server has no market insights
   * or time ran out.
   */
  suspend fun poll(id: String, question: String, askedAt: Long, onUpdate: (Answer) -> Unit): Answer {
    val started = now()
    var current = Answer(
      id = id, question = question, status = "queued", answer = null,
      evidence = emptyList(), newReadings = emptyList(), nextSteps = emptyList(),
      askedAt = askedAt, error = null,
    )
    while (true) {
      try {
        val raw = transport.get(InsightsRoutes.job(id))
        val answer = InsightsParse.answer(raw, question, id, askedAt)
        if (answer != null) {
          // Forces the polled id, so saveOne replaces this job's entry whatever id the parsed
          // payload carried.
          current = answer.copy(id = id)
          // Set before saveOne, because save writes the raws map along with history.
          raws[id] = raw
          onUpdate(current)
          saveOne(current)
          if (!current.running) return current
        }
      } catch (e: CancellationException) {
        throw e
      } catch (e: Exception) {
        // A 404 or 501 means the server has no market insights: stop waiting.
        if ((e as? HttpException)?.code == 404 || (e as? HttpException)?.code == 501) {
          current = current.copy(status = "failed", error = "Your server does not have market insights yet")
          onUpdate(current)
          saveOne(current)
          return current
        }
        // Any other hiccup: keep waiting, the job may still finish.
      }
      // The deadline is checked after each attempt, so at least one request is always made.
      if (!AskQueue.pollsLeft(started, now())) {
        // Out of time: report failure without saving it, so history keeps the last saved state.
        current = current.copy(
          status = "failed",
          error = "Still working after 3 minutes. Open this again later to see the answer.",
        )
        onUpdate(current)
        return current
      }
      delay(pollMs)
    }
  }

  /** Poll [answer]'s job until it is ready; see [poll]. */
  suspend fun await(answer: Answer): Answer = poll(answer.id, answer.question, answer.askedAt) {}

  /** Save [answer] first in history, replacing any older entry with the same id. */
  private fun saveOne(answer: Answer) {
    store.save(listOf(answer) + store.history().filterNot { it.id == answer.id }, raws)
  }

  /**
   * Codes 0, 408, 429 and 5xx are treated as retryable. 404 and 501 never reach here.
   */
  private fun queueable(e: HttpException): Boolean = e.code == 0 || e.code == 408 || e.code == 429 || e.code >= 500
}
