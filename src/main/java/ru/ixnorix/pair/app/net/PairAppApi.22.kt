/*
 * Fetches a pair's together-access and onboarding state with HTTP GET, both methods following the
 * same steps: send the request, decode a 2xx body into the result type, or else read the error
 * detail and throw. The methods share only the injected client and keep no state, so they may be
 * called in any order.
 */
package ru.ixnorix.pair.app.net

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

// Requests for a pair's resources: network failures become PairOfflineError,
// error responses and unreadable bodies become PairApiError.
class PairAppApi(private val client: HttpClient) {
    suspend fun together(pairId: String): TogetherAccess {
        // Only an IOException from sending is wrapped; any other exception, cancellation included,
        // propagates unchanged.
        val response = try {
            client.get("api/product/pairs/$pairId/together")
        } catch (error: IOException) {
            throw PairOfflineError(error)
        }
        if (response.status.isSuccess()) {
            // Cancellation is rethrown before the generic catch so a cancelled coroutine is never
            // reported as an unexpected_response API error.
            try { return response.body<TogetherAccess>() }
            catch (e: IOException) { throw PairOfflineError(e) }
            catch (e: CancellationException) { throw e }
            catch (e: Exception) { throw PairApiError(response.status.value, "unexpected_response", null) }
        }

        val body = errorDetail(response)
        // For a 404 whose detail holds "code": "x", this throws PairApiError(404, "x", detail);
        // when the detail is null, both code and body are null.
        throw PairApiError(response.status.value, body?.get("code")?.jsonPrimitive?.contentOrNull, body)
    }

    suspend fun onboarding(pairId: String): OnboardingState {
        val response = try {
            client.get("api/product/pairs/$pairId/onboarding")
        } catch (error: IOException) {
            throw PairOfflineError(error)
        }
        // Same decode-and-map steps as in together, with OnboardingState as the body type.
        if (response.status.isSuccess()) {
            try { return response.body<OnboardingState>() }
            catch (e: IOException) { throw PairOfflineError(e) }
            catch (e: CancellationException) { throw e }
            catch (e: Exception) { throw PairApiError(response.status.value, "unexpected_response", null) }
        }

        val body = errorDetail(response)
        throw PairApiError(response.status.value, body?.get("code")?.jsonPrimitive?.contentOrNull, body)
    }

}
