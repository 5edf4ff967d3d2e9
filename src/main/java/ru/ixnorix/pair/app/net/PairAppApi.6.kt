/*
 * Wraps two product endpoints of the injected HttpClient and returns either a parsed result or one
 * of two error types. Both methods follow the same sequence: send the request, turn an IOException
 * into PairOfflineError, turn a non-2xx status into PairApiError, then decode the body.
 */
package ru.ixnorix.pair.app.net

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.preparePost
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

class PairAppApi(private val client: HttpClient) {

    /**
     * POST `api/product/recover` для пары; возвращает JSON ответа сервера.
     * Сетевые ошибки — `PairOfflineError`, неуспешный статус или нечитаемое тело — `PairApiError`.
     */
    suspend fun openPair(pairId: String): JsonElement {
        val resp = try {
            client.preparePost("api/product/recover") {
                jsonBody(RecoverRequest(pairId))
            }.execute()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        // Any status outside 200..299, such as 404, takes this branch. The error code is null when
        // errorDetail gives null or has no "code" entry.
        if (!resp.status.isSuccess()) {
            val detail = errorDetail(resp)
            throw PairApiError(resp.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
        return try {
            resp.call.body<JsonElement>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any other decoding failure is reported with the fixed code "unexpected_response" and
            // no detail.
            throw PairApiError(resp.status.value, "unexpected_response", null)
        }
    }

    /**
     * GET `api/product/pairs/{pairId}`; возвращает состояние пары.
     * Ошибки — как в [openPair].
     */
    suspend fun pairState(pairId: String): PairState {
        val resp = try {
            client.get("api/product/pairs/$pairId")
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!resp.status.isSuccess()) {
            val detail = errorDetail(resp)
            throw PairApiError(resp.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
        return try {
            // Failures here are handled exactly as in openPair, with PairState as the decoding
            // target.
            resp.call.body<PairState>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw PairApiError(resp.status.value, "unexpected_response", null)
        }
    }

}
