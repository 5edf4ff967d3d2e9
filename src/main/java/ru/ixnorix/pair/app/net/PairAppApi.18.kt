/*
 * Deletes the user's account or a single pair through authenticated DELETE calls, each with a
 * fixed confirmation header. Both methods map transport failures to PairOfflineError and non-2xx
 * statuses to PairApiError, and carry on the server's error detail. They share one client and need
 * no call order.
 */
package ru.ixnorix.pair.app.net

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.header
import io.ktor.http.isSuccess
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

class PairAppApi(private val client: HttpClient) {
    /**
     * Sends the account-and-pairs confirmation value and returns normally on any 2xx status.
     */
    suspend fun deleteAccount() {
        val response = try {
            client.delete("api/product/account") {
                header("X-Pair-Confirm-Delete", "delete-account-and-pairs")
            }
        } catch (error: IOException) {
            // Wrapping the cause lets callers tell a lost connection apart from a server
            // rejection.
            throw PairOfflineError(error)
        }
        if (!response.status.isSuccess()) {
            val body = errorDetail(response)
            // For example, a 409 whose detail holds code "x" becomes PairApiError(409, "x",
            // detail); a missing detail or code gives a null code.
            throw PairApiError(response.status.value, body?.get("code")?.jsonPrimitive?.contentOrNull, body)
        }
        // A Unit result needs no body to be read.
        if (Unit::class == Unit::class) return
        try {
            response.body<Unit>()
        } catch (error: IOException) {
            throw PairOfflineError(error)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    suspend fun deletePair(pairId: String) {
        val response = try {
            // pairId goes into the path as given, without encoding.
            client.delete("api/product/pairs/$pairId") {
                // This value differs from the account one, so each endpoint gets its own
                // confirmation.
                header("X-Pair-Confirm-Delete", "delete-pair-and-derived-results")
            }
        } catch (error: IOException) {
            throw PairOfflineError(error)
        }
        if (!response.status.isSuccess()) {
            val body = errorDetail(response)
            throw PairApiError(response.status.value, body?.get("code")?.jsonPrimitive?.contentOrNull, body)
        }
        // A Unit result needs no body to be read.
        if (Unit::class == Unit::class) return
        try {
            response.body<Unit>()
        } catch (error: IOException) {
            throw PairOfflineError(error)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

}
