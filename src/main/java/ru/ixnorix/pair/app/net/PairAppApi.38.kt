/*
 * Calls two pair endpoints through the shared HttpClient and turns each outcome into either a
 * return value or an exception. Both methods run the same three steps: send the request, reject
 * any non-success status, then decode the body. An IOException at the send or decode step surfaces
 * as PairOfflineError.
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

// Turns network failures into PairOfflineError and error responses into PairApiError.
class PairAppApi(private val client: HttpClient) {

    suspend fun detailedStart(pairId: String) {
        val response = try {
            client.post("api/product/pairs/$pairId/detailed-start")
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            // The status code is kept, and the "code" field of the error detail becomes the error
            // code, or null when there is no detail or no such field.
            val detail = errorDetail(response)
            throw PairApiError(
                response.status.value,
                detail?.get("code")?.jsonPrimitive?.contentOrNull,
                detail,
            )
        }
        // The body is read only to make sure the server answered with valid JSON.
        try {
            response.body<JsonElement>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // For example, a 200 response with malformed JSON raises PairApiError(200,
            // "unexpected_response", null).
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    suspend fun saveDetailedDraft(pairId: String, body: DraftSaveRequest): DraftSaveResult {
        val response = try {
            client.put("api/product/pairs/$pairId/detailed-draft") {
                jsonBody(body)
            }
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            throw PairApiError(
                response.status.value,
                detail?.get("code")?.jsonPrimitive?.contentOrNull,
                detail,
            )
        }
        return try {
            // A body that cannot be decoded into DraftSaveResult is handled like the malformed
            // JSON case above.
            response.body<DraftSaveResult>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }
}
