/*
 * Posts two auth requests through the shared HttpClient and turns every failure into the app's
 * error types. Each method follows the same steps: send, map IOException to PairOfflineError,
 * throw PairApiError with the error's "code" on a non-success status, then decode the body.
 */
package ru.ixnorix.pair.app.net

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

class PairAppApi(private val client: HttpClient) {
    suspend fun verifyEmailCode(challengeId: String, code: String) {
        val response = try {
            client.post("api/auth/email/verify") { jsonBody(EmailCodeRequest(challengeId, code)) }
        } catch (err: IOException) {
            throw PairOfflineError(err)
        }
        if (!response.status.isSuccess()) {
            // When no error detail is returned, both the code and the detail passed on are null.
            val err = errorDetail(response)
            throw PairApiError(
                response.status.value,
                err?.get("code")?.jsonPrimitive?.contentOrNull,
                err,
            )
        }
        // A Unit result needs no body to be read
        if (JsonElement::class == Unit::class) return
        try {
            // The body is decoded only so that a malformed response fails here; the value is
            // discarded.
            response.body<JsonElement>()
        } catch (err: IOException) {
            throw PairOfflineError(err)
        } catch (err: Exception) {
            // Cancellation is rethrown so that it is never reported as an unexpected response.
            if (err is CancellationException) throw err
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    suspend fun startSocial(provider: String): SocialStart {
        val response = try {
            // The provider is put into the path exactly as given.
            client.post("api/auth/oauth/$provider/start")
        } catch (err: IOException) {
            throw PairOfflineError(err)
        }
        if (!response.status.isSuccess()) {
            val err = errorDetail(response)
            throw PairApiError(
                response.status.value,
                err?.get("code")?.jsonPrimitive?.contentOrNull,
                err,
            )
        }
        // A Unit result needs no body to be read
        @Suppress("CAST_NEVER_SUCCEEDS")
        if (SocialStart::class == Unit::class) return Unit as SocialStart
        // Any decode failure other than I/O becomes "unexpected_response" with the HTTP status
        // kept.
        return try {
            response.body<SocialStart>()
        } catch (err: IOException) {
            throw PairOfflineError(err)
        } catch (err: Exception) {
            if (err is CancellationException) throw err
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }
}
