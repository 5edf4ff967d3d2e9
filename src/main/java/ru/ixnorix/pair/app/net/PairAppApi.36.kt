/*
 * Calls the pair endpoints through a wrapped HttpClient. Each public method builds one request and
 * passes it to the shared request helper, which decides whether the response becomes a decoded
 * value of the method's return type or is turned into PairOfflineError or PairApiError.
 */
package ru.ixnorix.pair.app.net

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

class PairAppApi(
    private val client: HttpClient,
) {

    /**
     * Sends the round inside QuizSendRequest and decodes the reply as the QuizRound that the
     * helper infers from the return type.
     */
    suspend fun quizSend(pairId: String, round: String): QuizRound = request {
        client.post("api/product/pairs/$pairId/quiz/send") {
            jsonBody(body = QuizSendRequest(round))
        }
    }

    suspend fun talk(pairId: String): TalkResponse = request {
        client.get("api/product/pairs/$pairId/talk")
    }

    // Runs the request; network failures become PairOfflineError, error statuses and
    // unreadable bodies become PairApiError.
    private suspend inline fun <reified T> request(block: () -> HttpResponse): T {
        val response = try {
            block()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            // The code stays null when errorDetail yields no detail.
            val code = detail?.get("code")?.jsonPrimitive?.contentOrNull
            throw PairApiError(response.status.value, code, detail)
        }
        // Unit-typed calls return without reading the body, so an empty success body cannot fail
        // decoding.
        if (T::class == Unit::class) {
            return Unit as T
        }
        return try {
            response.body<T>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any other decoding failure, such as malformed JSON, keeps the real status but
            // replaces detail with the fixed code.
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }
}
