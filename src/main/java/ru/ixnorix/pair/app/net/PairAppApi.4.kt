/*
 * Calls two account endpoints through the given Ktor client and sorts every failure into one of
 * two error types. Both calls follow the same three steps: send, then check the status, then
 * decode the body. A transport IOException in any step becomes PairOfflineError. A non-2xx status
 * or an unreadable body becomes PairApiError.
 */
package ru.ixnorix.pair.app.net

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

class PairAppApi(private val client: HttpClient) {

    /**
     * Returns nothing on success but still decodes the body as JSON, so a 2xx reply that is not
     * JSON ends as "unexpected_response".
     */
    suspend fun verifySocial(provider: String, challengeId: String, token: String) {
        // Transport failures while sending mean the server could not be reached.
        val response = try {
            client.post("api/auth/oauth/verify") {
                jsonBody(SocialVerifyRequest(provider, challengeId, token))
            }
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            // For example, a 404 whose detail holds "code":"not_found" gives PairApiError(404,
            // "not_found", detail); with no detail or no code field the code is null.
            throw PairApiError(
                response.status.value,
                detail?.get("code")?.jsonPrimitive?.contentOrNull,
                detail,
            )
        }
        try {
            response.body<JsonElement>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any body that cannot be read as the expected type.
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    suspend fun me(): AccountMe {
        // Transport failures while sending mean the server could not be reached.
        val response = try {
            client.get("api/auth/me")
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
        try {
            // A 2xx body that does not match AccountMe fails here and is reported with its real
            // status and code "unexpected_response".
            return response.body<AccountMe>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any body that cannot be read as the expected type.
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }
}
