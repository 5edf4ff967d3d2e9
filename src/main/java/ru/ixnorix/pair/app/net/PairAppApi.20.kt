/*
 * Reads and saves a pair's mood over HTTP, sending each call through one inline helper that turns
 * the response into a typed result or throws PairOfflineError or PairApiError.
 */
package ru.ixnorix.pair.app.net

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.put
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

class PairAppApi(
    private val client: HttpClient,
) {

    /** Pair mood overview. */
    suspend fun mood(pairId: String): MoodOverview = request { client.get("api/product/pairs/$pairId/mood") }

    /**
     * Saves the pair's mood and returns the refreshed overview.
     */
    suspend fun saveMood(pairId: String, body: MoodRequest): MoodOverview =
        request { client.put("api/product/pairs/$pairId/mood") { method = HttpMethod.Put; jsonBody(body) } }

    // Runs the call and maps transport failures, error statuses and unreadable bodies to the API's errors.
    private suspend inline fun <reified T : Any> request(call: () -> HttpResponse): T {
        // Only an IOException thrown while sending is mapped here; any other exception from the
        // call propagates unchanged.
        val resp = try {
            call()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!resp.status.isSuccess()) {
            val detail: JsonObject? = errorDetail(resp)
            // A 404 whose body holds a "code" field of "x" becomes PairApiError(404, "x", detail);
            // without that field the code is null.
            throw PairApiError(resp.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
        // Unit results return before the body is read, so an empty success body cannot fail
        // decoding.
        if (T::class == Unit::class) {
            @Suppress("UNCHECKED_CAST")
            return Unit as T
        }
        return try {
            resp.body()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            // Rethrown before the generic catch so coroutine cancellation is not reported as an
            // unexpected response.
            throw e
        } catch (e: Exception) {
            throw PairApiError(resp.status.value, "unexpected_response", null)
        }
    }

}
