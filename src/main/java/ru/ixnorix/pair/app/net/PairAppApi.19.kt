/*
 * Calls two pair endpoints through the given Ktor client and turns every outcome into a result or
 * one of two error types. Both methods go in the same order: they send the request, turn an
 * IOException into PairOfflineError, turn a non-success status into PairApiError with the "code"
 * from errorDetail, and then parse the body.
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

    /** GET /api/product/pairs/{id}/map?background=... */
    suspend fun map(pairId: String, background: Boolean): MapResponse {
        val resp = try {
            // When background is false, no query parameter is sent at all.
            client.get(
                "api/product/pairs/$pairId/map" +
                    if (background) "?background=true" else ""
            )
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!resp.status.isSuccess()) {
            val detail = errorDetail(resp)
            // The code is null when errorDetail gives null or has no "code" entry.
            throw PairApiError(resp.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
        try {
            return resp.body<MapResponse>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            // Тело не разобралось как ожидаемый ответ.
            throw PairApiError(resp.status.value, "unexpected_response", null)
        }
    }

    /**
     * PUT /api/product/pairs/{id}/word-sharing -- передаёт флаг согласия `consent`.
     */
    suspend fun wordSharing(pairId: String, consent: Boolean) {
        val resp = try {
            client.put("api/product/pairs/$pairId/word-sharing") {
                jsonBody(ConsentFlag(consent))
            }
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!resp.status.isSuccess()) {
            val detail = errorDetail(resp)
            throw PairApiError(resp.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
        try {
            // The parsed value is thrown away, so a success response whose body isn't JSON still
            // fails.
            resp.body<JsonElement>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            throw PairApiError(resp.status.value, "unexpected_response", null)
        }
    }

}
