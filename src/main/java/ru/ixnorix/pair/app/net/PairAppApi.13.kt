/*
 * Wraps two HTTP calls for one deck of a pair, fetching its content and storing a playback
 * position, and maps every outcome to one of two error types. Both calls run the same three
 * stages: execute the request, reject a non-2xx status using the code field of the parsed error
 * detail, then decode the body. An IOException during either network stage becomes
 * PairOfflineError, while a bad status or a body that fails to decode becomes PairApiError.
 */
package ru.ixnorix.pair.app.net

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

class PairAppApi(
    private val client: HttpClient,
) {

    /**
     * Loads the content of one deck of a pair. Transport failures surface as
     * [PairOfflineError]; a non-2xx status or an unreadable body as [PairApiError].
     */
    suspend fun deck(pairId: String, deckId: String): DeckContent {
        val response = try {
            client.prepareRequest { url("api/product/pairs/$pairId/decks/$deckId"); method = HttpMethod.Get }.execute()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            // A null detail leaves the code null too; for example, a 404 whose detail is
            // {"code":"gone"} gives PairApiError(404, "gone", detail).
            throw PairApiError(response.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
        return try {
            response.body<DeckContent>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            // Rethrown before the generic catch so that coroutine cancellation is not reported as
            // an unexpected_response error.
            throw e
        } catch (e: Exception) {
            // The cause is dropped, and the status here is always 2xx because non-2xx replies
            // already threw above.
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    /** Persists the playback position on the server (PUT). */
    suspend fun saveDeckPosition(pairId: String, deckId: String, position: Int) {
        val response = try {
            client.prepareRequest {
                method = HttpMethod.Put
                url("api/product/pairs/$pairId/decks/$deckId/position")
                jsonBody(PositionRequest(position))
                method = HttpMethod.Put
            }.execute()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            throw PairApiError(response.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
        // The reply is only decoded to make sure it is valid JSON; its value is not used.
        try {
            response.body<JsonElement>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }
}
