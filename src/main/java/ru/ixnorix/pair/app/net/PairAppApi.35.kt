/*
 * Wraps two pair-quiz endpoints on the given HttpClient, and both methods follow the same order:
 * send, check status, decode. Transport IOExceptions become PairOfflineError, non-success statuses
 * become PairApiError with the server's error code, and undecodable bodies become PairApiError
 * tagged "unexpected_response".
 */
package ru.ixnorix.pair.app.net

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.put
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

class PairAppApi(private val client: HttpClient) {
  suspend fun quiz(pairId: String): QuizRound {
    val response = try {
      client.get("api/product/pairs/$pairId/quiz")
    } catch (e: IOException) {
      throw PairOfflineError(e)
    }
    if (!response.status.isSuccess()) {
      val body = errorDetail(response)
      // The code is null when errorDetail yields null or the body has no "code" entry.
      throw PairApiError(response.status.value, body?.get("code")?.jsonPrimitive?.contentOrNull, body)
    }
    // Cancellation is rethrown before the generic catch, so a cancelled coroutine is not reported
    // as an unexpected_response error.
    return try { response.body<QuizRound>() } catch (e: IOException) { throw PairOfflineError(e) } catch (e: CancellationException) { throw e } catch (e: Exception) { throw PairApiError(response.status.value, "unexpected_response", null) }
  }

  suspend fun quizAnswer(pairId: String, round: String, questionId: String, answer: QuizAnswer) {
    val response = try {
      client.put("api/product/pairs/$pairId/quiz/answers/$questionId") {
        // The question id travels in the path, and the round and both answer parts travel in the
        // JSON body.
        jsonBody(QuizAnswerRequest(round, answer.self, answer.guess))
      }
    } catch (e: IOException) {
      throw PairOfflineError(e)
    }
    if (!response.status.isSuccess()) {
      val body = errorDetail(response)
      throw PairApiError(response.status.value, body?.get("code")?.jsonPrimitive?.contentOrNull, body)
    }
    // The body is read only to check that the server sent valid JSON.
    try { response.body<JsonElement>() } catch (e: IOException) { throw PairOfflineError(e) } catch (e: CancellationException) { throw e } catch (e: Exception) { throw PairApiError(response.status.value, "unexpected_response", null) }
  }

}
