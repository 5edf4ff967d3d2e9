/*
 * Sends pairing consent requests to two product endpoints through a Ktor HttpClient and turns each
 * response into a PairCreated result or a typed error. Both methods take the same path: post the
 * JSON body, check the status, then decode the body. Callers therefore only ever see PairCreated,
 * PairOfflineError or PairApiError.
 */
package ru.ixnorix.pair.app.net

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.url
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

class PairAppApi(private val client: HttpClient) {
    /**
     * Posts the consent request to create a pair. Network failures become
     * [PairOfflineError], error statuses and undecodable bodies [PairApiError].
     */
    suspend fun createPair(body: PairConsentRequest): PairCreated {
        val response = try {
            client.post {
                url("api/product/pairs")
                jsonBody(body)
            }
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val d = errorDetail(response)
            // The error code is read from the detail's "code" field. It is null when no detail was
            // read or the field is absent.
            throw PairApiError(response.status.value, d?.get("code")?.jsonPrimitive?.contentOrNull, d)
        }
        if (PairCreated::class == Unit::class) {
            return Unit as PairCreated
        }
        return try {
            response.body<PairCreated>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            // Cancellation is rethrown unchanged so the catch-all below cannot turn a cancelled
            // coroutine into an API error.
            throw e
        } catch (e: Exception) {
            // Any other decoding failure gets the fixed code unexpected_response and no detail,
            // while keeping the successful status value.
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    /**
     * Posts the consent request to join a pair. Network failures become
     * [PairOfflineError], error statuses and undecodable bodies [PairApiError].
     */
    suspend fun joinPair(body: PairConsentRequest): PairCreated {
        // The flow is identical to createPair; only the endpoint path differs.
        val response = try {
            client.post {
                url("api/product/pairs/join")
                jsonBody(body)
            }
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val d = errorDetail(response)
            throw PairApiError(response.status.value, d?.get("code")?.jsonPrimitive?.contentOrNull, d)
        }
        if (PairCreated::class == Unit::class) {
            return Unit as PairCreated
        }
        return try {
            response.body<PairCreated>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

}
