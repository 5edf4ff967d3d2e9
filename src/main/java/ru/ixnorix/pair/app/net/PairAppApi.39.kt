/*
 * Sends pair requests through a Ktor client and turns each outcome into a normal return or one of
 * two errors. Both methods take the same path: send, wrap I/O failure as PairOfflineError, map a
 * non-2xx status to PairApiError carrying the "code" read from errorDetail, then parse the body as
 * JSON.
 */
package ru.ixnorix.pair.app.net

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

class PairAppApi(private val client: HttpClient = HttpClient()) {
    suspend fun submitDetailed(pairId: String, body: DetailedSubmitRequest) {
        val response = try {
            client.post("api/product/pairs/$pairId/detailed-responses") {
                jsonBody(body)
            }
        } catch (error: IOException) {
            // Only I/O failures are wrapped here; any other exception from the send passes through
            // unchanged.
            throw PairOfflineError(error)
        }
        if (!response.status.isSuccess()) {
            // detail may be null, and then both code and detail reach PairApiError as null.
            val detail = errorDetail(response)
            throw PairApiError(
                response.status.value,
                detail?.get("code")?.jsonPrimitive?.contentOrNull,
                detail,
            )
        }
        // The body is read only to make sure the server answered with JSON.
        try {
            response.body<JsonElement>()
        } catch (error: IOException) {
            throw PairOfflineError(error)
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    /**
     * Uses the same error mapping as submitDetailed, applied to the PUT that stores the muted
     * flag.
     */
    suspend fun setThoughtsMuted(pairId: String, muted: Boolean) {
        val response = try {
            client.put("api/product/pairs/$pairId/daily/settings") {
                jsonBody(SettingsRequest(muted))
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
        // The body is read only to make sure the server answered with JSON.
        try {
            response.body<JsonElement>()
        } catch (error: IOException) {
            throw PairOfflineError(error)
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            // The status here is the successful one, so callers can tell a malformed body apart
            // from an error status.
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }
}
