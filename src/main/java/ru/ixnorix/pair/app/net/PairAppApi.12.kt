/*
 * Wraps two pair endpoints in suspending calls that turn transport and HTTP failures into the
 * app's own errors. Each call runs the same three steps: send the request, reject a non-success
 * status, then decode the body. I/O failures during sending or decoding become PairOfflineError. A
 * non-success status becomes PairApiError carrying the server's error payload, and a body that
 * fails to decode becomes PairApiError with a fixed code.
 */
package ru.ixnorix.pair.app.net

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.put
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

// This file shows part of the PairAppApi class: the suspending calls that react to
// today's daily entry and that fetch the deck catalog of a pair, with their error handling.
// Members used here but declared elsewhere in the class:
//   private suspend fun errorDetail(response: HttpResponse): JsonObject?
//   private fun HttpRequestBuilder.jsonBody(body: Any?)
class PairAppApi(
    private val client: HttpClient,
) {
    suspend fun reactToday(pairId: String, reaction: String, note: String): DailyReaction {
        val response = try {
            client.put("api/product/pairs/$pairId/daily/today/reaction") {
                jsonBody(ReactionRequest(reaction, note))
            }
        } catch (error: IOException) {
            // Only I/O failures count as offline here, and the cause is kept for diagnosis. Other
            // exceptions from the client pass through unchanged.
            throw PairOfflineError(error)
        }
        if (!response.status.isSuccess()) {
            val payload = errorDetail(response)
            throw PairApiError(
                status = response.status.value,
                errorCode = payload?.get("code")?.jsonPrimitive?.contentOrNull,
                detail = payload,
            )
        }
        return try {
            response.body<DailyReaction>()
        } catch (error: IOException) {
            throw PairOfflineError(error)
        } catch (error: CancellationException) {
            // Rethrown ahead of the general Exception catch, so coroutine cancellation propagates
            // instead of becoming an "unexpected_response" error.
            throw error
        } catch (error: Exception) {
            // A decode failure keeps the success status, for example 200, so callers can tell a
            // malformed reply from a failed one.
            throw PairApiError(
                status = response.status.value,
                errorCode = "unexpected_response",
                detail = null,
            )
        }
    }

    suspend fun decks(pairId: String): DeckCatalog {
        val response = try {
            client.get("api/product/pairs/$pairId/decks")
        } catch (error: IOException) {
            throw PairOfflineError(error)
        }
        if (!response.status.isSuccess()) {
            val payload = errorDetail(response)
            throw PairApiError(
                status = response.status.value,
                errorCode = payload?.get("code")?.jsonPrimitive?.contentOrNull,
                detail = payload,
            )
        }
        return try {
            response.body<DeckCatalog>()
        } catch (error: IOException) {
            throw PairOfflineError(error)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            throw PairApiError(
                status = response.status.value,
                errorCode = "unexpected_response",
                detail = null,
            )
        }
    }

}
