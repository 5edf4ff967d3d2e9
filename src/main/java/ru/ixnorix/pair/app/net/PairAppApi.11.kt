/*
 * Wraps two pair HTTP calls, resetting a game and submitting today's daily answer, and maps their
 * failures onto two error types. Both calls take the same path: send the request, turn an
 * IOException into PairOfflineError, check the status, then decode the typed body. On a
 * non-success status, the error detail's code becomes the code of a PairApiError. gameFrom lets a
 * caller recover a game state carried inside such an error's detail.
 */
package ru.ixnorix.pair.app.net

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.put
import io.ktor.http.isSuccess

import java.io.IOException
import java.util.concurrent.CancellationException

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

class PairAppApi(
    private val client: HttpClient,
    private val json: Json,
) {
    /** Resets the pair's game of the given kind and returns the resulting game state. */
    suspend fun resetGame(pairId: String, kind: String): PairGame {
        val response =
            try {
                client.delete("api/product/pairs/$pairId/games/$kind")
            } catch (error: IOException) {
                throw PairOfflineError(error)
            }
        // The status is checked before decoding, so an error body is never parsed as PairGame.
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            throw PairApiError(
                response.status.value,
                detail?.get("code")?.jsonPrimitive?.contentOrNull,
                detail,
            )
        }
        return try {
            response.body<PairGame>()
        } catch (error: IOException) {
            throw PairOfflineError(error)
        } catch (error: Exception) {
            // Cancellation is rethrown so that stopping the coroutine is not reported as a
            // malformed response.
            if (error is CancellationException) throw error
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    /** Decodes the `game` carried in an API error's detail, or null when it is
     *  absent or cannot be decoded. */
    fun gameFrom(error: PairApiError): PairGame? =
        error.detail?.get("game")?.let {
            // runCatching turns a detail that doesn't match PairGame into null instead of an
            // exception.
            runCatching { json.decodeFromJsonElement(PairGame.serializer(), it) }.getOrNull()
        }

    suspend fun answerToday(pairId: String, value: JsonPrimitive): DailyDay {
        val response =
            try {
                client.put("api/product/pairs/$pairId/daily/today/answer") {
                    jsonBody(AnswerRequest(value = value))
                }
            } catch (error: IOException) {
                throw PairOfflineError(error)
            }
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            throw PairApiError(
                response.status.value,
                detail?.get("code")?.jsonPrimitive?.contentOrNull,
                detail,
            )
        }
        // Decoding follows the same order as resetGame: offline first, then cancellation, then any
        // other failure as unexpected_response.
        return try {
            response.body<DailyDay>()
        } catch (error: IOException) {
            throw PairOfflineError(error)
        } catch (error: Exception) {
            if (error is CancellationException) throw error
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

}
