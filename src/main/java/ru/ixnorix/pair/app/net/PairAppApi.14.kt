/*
 * Wraps an HTTP client for a pair's favorite-cards deck, reading the card list and adding or
 * removing one card. Both calls turn a transport IOException into PairOfflineError and a non-2xx
 * status into PairApiError, which carries the status, the error body's code field if any, and the
 * body.
 */
package ru.ixnorix.pair.app.net

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.request
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

class PairAppApi(
    private val client: HttpClient,
) {

    /** GET api/product/pairs/{id}/decks/favorites/cards.
     *  Неуспешный статус → PairApiError; offline → PairOfflineError;
     *  неразбираемое тело → PairApiError с кодом unexpected_response. */
    suspend fun favoriteCards(pairId: String): FavoriteCards {
        val response = try {
            client.get("api/product/pairs/$pairId/decks/favorites/cards")
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val body = errorDetail(response)
            throw PairApiError(response.status.value, body?.get("code")?.jsonPrimitive?.contentOrNull, body)
        }
        // Decoding happens only after the status check. Catch order matters: IOException and
        // CancellationException are matched before Exception, so a dropped connection stays an
        // offline error and coroutine cancellation propagates instead of becoming
        // unexpected_response.
        return try {
            response.body()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    /** PUT (on = true) / DELETE (on = false) api/product/pairs/{id}/decks/favorites/{cardId}.
     *  Неуспешный статус → PairApiError; offline → PairOfflineError. */
    suspend fun setFavorite(pairId: String, cardId: String, on: Boolean) {
        val response = try {
            client.request("api/product/pairs/$pairId/decks/favorites/$cardId") {
                // One URL serves both actions. For example, on = false sends DELETE, and any 2xx
                // status returns without reading the body.
                method = if (on) HttpMethod.Put else HttpMethod.Delete
            }
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val body = errorDetail(response)
            throw PairApiError(response.status.value, body?.get("code")?.jsonPrimitive?.contentOrNull, body)
        }
    }

}
