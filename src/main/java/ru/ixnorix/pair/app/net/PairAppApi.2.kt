/*
 * Sends two email-login POST requests through a shared HttpClient and turns each failure into one
 * of two error types. A transport IOException becomes PairOfflineError, and a non-success status
 * becomes PairApiError carrying the status number, an optional "code" string from the error
 * details and the details themselves.
 */
package ru.ixnorix.pair.app.net

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.http.isSuccess
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

class PairAppApi(
    private val client: HttpClient,
) {
    suspend fun startEmailLogin(email: String): EmailChallenge {
        val response = try {
            client.post("api/auth/email/start") {
                jsonBody(EmailStartRequest(email = email))
            }
        } catch (error: IOException) {
            throw PairOfflineError(error)
        }

        if (!response.status.isSuccess()) {
            // When errorDetail returns null, both the code and the details passed on are null.
            val details = errorDetail(response)
            throw PairApiError(
                response.status.value,
                details?.get("code")?.jsonPrimitive?.contentOrNull,
                details,
            )
        }

        return try {
            response.body()
        } catch (error: IOException) {
            throw PairOfflineError(error)
        } catch (error: CancellationException) {
            // The CancellationException is rethrown before the generic catch so that a cancelled
            // coroutine is not reported as an unexpected response.
            throw error
        } catch (error: Exception) {
            // The body could not be read as the expected type.
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    /**
     * Returns nothing and never reads the body, so a call that does not throw means the server
     * accepted the challenge id and token.
     */
    suspend fun verifyEmailLogin(challengeId: String, token: String) {
        val response = try {
            client.post("api/auth/email/verify") {
                jsonBody(EmailVerifyRequest(challengeId = challengeId, token = token))
            }
        } catch (error: IOException) {
            throw PairOfflineError(error)
        }

        if (!response.status.isSuccess()) {
            val details = errorDetail(response)
            throw PairApiError(
                response.status.value,
                details?.get("code")?.jsonPrimitive?.contentOrNull,
                details,
            )
        }
    }
}
