/*
 * Sends the two onboarding steps of a pair as JSON PUT requests and returns the OnboardingState
 * the server answers with. Both methods share one path: a transport IOException becomes
 * PairOfflineError, a non-2xx status becomes PairApiError with the status, an error code and the
 * error detail, and a success body is decoded into OnboardingState.
 */
package ru.ixnorix.pair.app.net

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.put
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Onboarding calls: send the onboarding "me" and "pair" steps and read back the
 * resulting onboarding state. I/O failures become [PairOfflineError], non-success
 * responses and unreadable bodies become [PairApiError].
 */
class PairAppApi(private val client: HttpClient) {

    suspend fun onboardingMe(pairId: String, body: OnboardingMeRequest): OnboardingState {
        val response = try {
            client.put("api/product/pairs/$pairId/onboarding/me") {
                jsonBody(body)
            }
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        // Any status outside 200..299, such as 409, becomes PairApiError(409, code, detail), where
        // code is the content of the detail's code field, or null when there is no detail or no
        // code.
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            throw PairApiError(
                response.status.value,
                detail?.get("code")?.jsonPrimitive?.contentOrNull,
                detail
            )
        }
        return try {
            response.body<OnboardingState>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            // This is caught before the generic Exception branch so that coroutine cancellation
            // keeps propagating instead of being reported as unexpected_response.
            throw e
        } catch (e: Exception) {
            // A body that cannot be read as the expected type
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    /**
     * This follows the same flow as onboardingMe, with the path ending in pair, so any change to
     * the error mapping has to be made in both methods.
     */
    suspend fun onboardingPair(pairId: String, body: OnboardingPairRequest): OnboardingState {
        val response = try {
            client.put("api/product/pairs/$pairId/onboarding/pair") {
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
                detail
            )
        }
        return try {
            response.body<OnboardingState>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A body that cannot be read as the expected type
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

}
