/*
 * Sends the pair date settings update and the features fetch through the shared HttpClient, and
 * both follow the same three steps. An IOException while sending becomes PairOfflineError, and a
 * non-success status becomes PairApiError built from errorDetail. A successful response is read
 * into the method's result type. Neither method keeps any state beyond the client.
 */
package ru.ixnorix.pair.app.net

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.put
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

// This file shows part of the PairAppApi class: the date settings and features
// requests, with their shared handling of error responses and failures.
// Members used here that are declared in other parts of the class:
//   private suspend fun errorDetail(response: HttpResponse): JsonObject?
//   private fun HttpRequestBuilder.jsonBody(body: Any)
class PairAppApi(private val client: HttpClient) {
    /**
     * Updates the pair's date reminder settings and returns the refreshed
     * [DatesOverview].
     */
    suspend fun dateSettings(pairId: String, remindWeek: Boolean): DatesOverview {
        val response = try {
            client.put {
                method = HttpMethod.Put
                url("api/product/pairs/$pairId/dates/settings")
                jsonBody(DateSettingsRequest(remindWeek))
            }
        } catch (e: IOException) {
            // Only I/O failures while sending are mapped to offline; other exceptions from the
            // client pass through unchanged.
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            // For example, a 409 whose detail holds "code": "busy" gives PairApiError(409, "busy",
            // detail); when errorDetail returns null, both code and detail are null.
            throw PairApiError(
                response.status.value,
                detail?.get("code")?.jsonPrimitive?.contentOrNull,
                detail,
            )
        }
        // Reading the body can still fail after a success status, so it has its own mapping: I/O
        // failures count as offline and anything else as an unexpected response.
        return try {
            response.body<DatesOverview>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            // This must come before the generic Exception catch, so coroutine cancellation
            // propagates instead of turning into PairApiError.
            throw e
        } catch (e: Exception) {
            // A body that cannot be read as the expected type
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    /** Fetches the feature flags for the pair. */
    suspend fun features(pairId: String): FeaturesResponse {
        // This is the same pipeline as dateSettings, but with a GET and no request body.
        val response = try {
            client.get("api/product/pairs/$pairId/features")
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
        return try {
            response.body<FeaturesResponse>()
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
