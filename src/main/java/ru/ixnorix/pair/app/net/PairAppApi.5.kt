/*
 * Both calls use relative paths on the shared Ktor client, so that client must supply the base
 * URL. Failures go one of two ways: a transport IOException becomes PairOfflineError, and a
 * non-2xx status becomes PairApiError.
 */
package ru.ixnorix.pair.app.net

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import java.io.IOException
import java.util.concurrent.CancellationException

// Holds the logout and accountPairs requests and turns failed responses into API or offline errors.
class PairAppApi(private val client: HttpClient) {

    suspend fun logout() {
        val response = try {
            client.post("api/auth/logout")
        } catch (error: IOException) {
            throw PairOfflineError(error)
        }

        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            // The error code is null when there is no detail, when it has no "code" key, or when
            // that key is JSON null.
            throw PairApiError(response.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
    }

    suspend fun accountPairs(): AccountPairs {
        val response = try {
            client.get("api/product/account/pairs")
        } catch (error: IOException) {
            throw PairOfflineError(error)
        }

        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            throw PairApiError(response.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }

        return try {
            // The JSON is decoded into AccountPairs only after the status check, so an error body
            // never reaches this decoder.
            response.body()
        } catch (error: IOException) {
            throw PairOfflineError(error)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // Any other decoding failure keeps the successful status, such as 200, but gets the
            // "unexpected_response" code and no detail.
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

}
