/*
 * Reads and saves one game's state for a pair over HTTP and turns failures into two error types.
 * Both methods take the same path: send the request, turn an IOException into PairOfflineError,
 * turn a non-success status into PairApiError, then decode the body as PairGame. Cancellation is
 * rethrown untouched so that coroutine cancellation still propagates.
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

    /** Read one game's state for a pair. */
    suspend fun game(pairId: String, kind: String): PairGame {
        val response = try {
            client.get("api/product/pairs/$pairId/games/$kind")
        } catch (e: IOException) {
            // A transport failure is reported as offline, not as an API error, so callers can tell
            // the two apart.
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val details = errorDetail(response)
            // The error code is the "code" string from the error details, or null when there are
            // no details or the value is JSON null.
            throw PairApiError(response.status.value, details?.get("code")?.jsonPrimitive?.contentOrNull, details)
        }
        if (PairGame::class == Unit::class) {
            return Unit as PairGame
        }
        // A body that cannot be read as a game is reported as an unexpected response.
        return try {
            response.body<PairGame>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    /** Save one game's state; [baseVersion] is sent along with the new state. */
    suspend fun putGame(pairId: String, kind: String, state: JsonElement, baseVersion: Int): PairGame {
        val response = try {
            client.put("api/product/pairs/$pairId/games/$kind") {
                // The new state and the caller's baseVersion are sent together as one
                // PairGameWrite body.
                jsonBody(PairGameWrite(state = state, baseVersion = baseVersion))
            }
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val details = errorDetail(response)
            // This is the same error mapping as in game, so both calls report failures the same
            // way.
            throw PairApiError(response.status.value, details?.get("code")?.jsonPrimitive?.contentOrNull, details)
        }
        if (PairGame::class == Unit::class) {
            return Unit as PairGame
        }
        // A body that cannot be read as a game is reported as an unexpected response.
        return try {
            response.body<PairGame>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

}
