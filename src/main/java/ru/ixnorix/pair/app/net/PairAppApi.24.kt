/*
 * Sends two onboarding updates for a pair as HTTP PUTs and decodes each reply into an
 * OnboardingState. Both methods map failures the same way: an IOException while sending or reading
 * becomes PairOfflineError, and a non-2xx status becomes PairApiError carrying the status and the
 * "code" field from errorDetail. A body that fails to decode becomes PairApiError with
 * "unexpected_response".
 */
package ru.ixnorix.pair.app.net

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

class PairAppApi(private val client: HttpClient) {

    /** PUT `api/product/pairs/{pairId}/onboarding/mailing` with the mailing choice and method;
     * returns the updated onboarding state. */
    suspend fun onboardingMailing(pairId: String, choice: String, method: String): OnboardingState {
        // Transport failures while sending the request count as being offline.
        val response = try {
            client.put("api/product/pairs/$pairId/onboarding/mailing") {
                jsonBody(OnboardingMailingRequest(choice, method))
            }
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        // For a non-2xx reply, the code is null when errorDetail returns null or the "code" value
        // is JSON null.
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            throw PairApiError(response.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
        // Catch order matters: cancellation is rethrown before the generic Exception catch, so
        // coroutine cancellation is never reported as an API error. The 2xx status is kept in the
        // "unexpected_response" error.
        return try { response.call.body<OnboardingState>() }
            catch (e: IOException) { throw PairOfflineError(e) }
            catch (e: CancellationException) { throw e }
            catch (e: Exception) { throw PairApiError(response.status.value, "unexpected_response", null) }
    }

    /** Uploads the photo as raw JPEG bytes in the request body (not multipart); returns the
     * updated onboarding state. */
    suspend fun uploadPhoto(pairId: String, jpeg: ByteArray): OnboardingState {
        // Transport failures while sending the request count as being offline.
        val response = try {
            client.put("api/product/pairs/$pairId/onboarding/photo") {
                // The content type is set by hand because the body is raw bytes rather than JSON
                // sent through jsonBody.
                contentType(ContentType.Image.JPEG)
                setBody(jpeg)
            }
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        // The error mapping matches onboardingMailing.
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            throw PairApiError(response.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
        return try { response.call.body<OnboardingState>() }
            catch (e: IOException) { throw PairOfflineError(e) }
            catch (e: CancellationException) { throw e }
            catch (e: Exception) { throw PairApiError(response.status.value, "unexpected_response", null) }
    }
}
