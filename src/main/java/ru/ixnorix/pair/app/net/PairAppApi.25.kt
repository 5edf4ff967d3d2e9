/*
 * Calls two onboarding-photo endpoints for a pair through a shared Ktor HttpClient. Both methods
 * follow the same order: send the request, turn a transport IOException into PairOfflineError,
 * turn a non-2xx status into PairApiError carrying errorDetail's JSON, then decode the body. While
 * decoding, cancellation is passed through unchanged and any other failure becomes
 * unexpected_response.
 */
package ru.ixnorix.pair.app.net

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

class PairAppApi(private val client: HttpClient) {
    suspend fun deletePhoto(pairId: String): OnboardingState = run {
        val response = try {
            client.delete("api/product/pairs/$pairId/onboarding/photo")
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val d = errorDetail(response)
            // The error code is the body's "code" field when it is a JSON primitive, otherwise
            // null; the whole detail object is attached either way.
            throw PairApiError(response.status.value, d?.get("code")?.jsonPrimitive?.contentOrNull, d)
        }
        // A body that cannot be read as the expected type counts as an unexpected response.
        try {
            response.body<OnboardingState>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            // This sits before the generic Exception catch so coroutine cancellation is not
            // reported as an API error.
            throw e
        } catch (e: Exception) {
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    /** Downloads the onboarding photo of one member of the pair. */
    suspend fun photo(pairId: String, memberId: String): ByteArray = run {
        val response = try {
            // Errors are mapped the same way as in deletePhoto, but the body is read as raw bytes.
            client.get("api/product/pairs/$pairId/onboarding/photo/$memberId")
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val d = errorDetail(response)
            throw PairApiError(response.status.value, d?.get("code")?.jsonPrimitive?.contentOrNull, d)
        }
        try {
            response.body<ByteArray>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }
}
