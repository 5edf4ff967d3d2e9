/*
 * Sends the pair's together-feature requests, trial start and promo code activation, over a shared
 * HttpClient and returns the decoded TogetherAccess. Both methods follow the same order: send the
 * request, turn IOException into PairOfflineError, turn any non-2xx status into PairApiError built
 * from the error body, then decode the success body.
 */
package ru.ixnorix.pair.app.net

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.http.isSuccess
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import java.io.IOException
import java.util.concurrent.CancellationException

class PairAppApi(
    private val client: HttpClient,
) {
    // --- together ---
    /**
     * Запрос Together-триала.
     * 2xx -> [TogetherAccess]. Сетевая ошибка -> [PairOfflineError]. Любой не-2xx -> [PairApiError].
     */
    suspend fun startTogetherTrial(pairId: String): TogetherAccess {
        // Only transport failures while sending are caught here; a non-2xx reply returns normally
        // and is checked below.
        val response = try {
            client.post("api/product/pairs/$pairId/together/trial") {
                jsonBody(TogetherTrialRequest(true))
            }
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            // For example, a 404 reply whose JSON has "code": "not_found" yields PairApiError(404,
            // "not_found", detail); when detail is null or lacks "code", errorCode is null.
            val detail: JsonObject? = errorDetail(response)
            throw PairApiError(
                status = response.status.value,
                errorCode = detail?.get("code")?.jsonPrimitive?.contentOrNull,
                detail = detail,
            )
        }
        // Decoding has its own try, so a malformed 2xx body becomes PairApiError with
        // "unexpected_response", while read failures stay offline errors.
        return try {
            response.body<TogetherAccess>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw PairApiError(status = response.status.value, errorCode = "unexpected_response", detail = null)
        }
    }

    /**
     * Активация промокода.
     * 2xx -> [TogetherAccess]. Сетевая ошибка -> [PairOfflineError]. Любой не-2xx -> [PairApiError].
     */
    suspend fun applyPromo(pairId: String, code: String): TogetherAccess {
        // Same flow as startTogetherTrial; only the path and request body differ.
        val response = try {
            client.post("api/product/pairs/$pairId/together/promo") {
                jsonBody(TogetherPromoRequest(code = code))
            }
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val detail: JsonObject? = errorDetail(response)
            throw PairApiError(
                status = response.status.value,
                errorCode = detail?.get("code")?.jsonPrimitive?.contentOrNull,
                detail = detail,
            )
        }
        return try {
            response.body<TogetherAccess>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw PairApiError(status = response.status.value, errorCode = "unexpected_response", detail = null)
        }
    }

}
