/*
 * Wraps two product endpoints on a shared HttpClient and turns failures into two error kinds. A
 * transport IOException, whether it happens while sending or while reading the body, becomes
 * PairOfflineError. A non-2xx status or an unreadable body becomes PairApiError carrying the HTTP
 * status. Both methods follow the same order: send, check the status, then decode.
 */
package ru.ixnorix.pair.app.net

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.put
import io.ktor.http.isSuccess
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import java.io.IOException
import java.util.concurrent.CancellationException

class PairAppApi(
    private val client: HttpClient,
) {
    suspend fun catalog(): Catalog {
        val response = try {
            client.get("api/product/catalog")
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            // The error code is the detail's "code" field when it is a JSON primitive, and null
            // otherwise.
            throw PairApiError(response.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
        return try {
            response.body<Catalog>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A body that cannot be read as the expected type
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    suspend fun rename(pairId: String, displayName: String) {
        val response = try {
            client.put("api/product/pairs/$pairId/profile") {
                jsonBody(DisplayNameRequest(displayName))
            }
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            throw PairApiError(response.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
        // Decoding still runs, so a malformed success body raises PairApiError rather than passing
        // silently.
        try {
            // The response body is read but not used
            response.body<JsonElement>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A body that cannot be read as JSON
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }
}
