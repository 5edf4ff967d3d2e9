/*
 * Wraps an HttpClient to call the pair mood endpoints and turn their responses into MoodOverview
 * values or typed errors. Each public method builds a request, runs it, maps transport
 * IOExceptions to PairOfflineError and non-success statuses to PairApiError, then decodes the body
 * through parseJson. The class holds no state beyond the client.
 */
package ru.ixnorix.pair.app.net

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

class PairAppApi(private val client: HttpClient) {

    /**
     * Decode failures caused by I/O still count as offline. Cancellation is rethrown untouched so
     * coroutine cancellation keeps propagating, and any other exception becomes PairApiError with
     * the response status and the code unexpected_response.
     */
    private suspend inline fun <reified T> parseJson(response: HttpResponse): T {
        try {
            return response.call.body<T>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    /**
     * Sends a DELETE to the pair's mood path, with pairId inserted as given, and returns the
     * resulting overview.
     */
    suspend fun removeMood(pairId: String): MoodOverview {
        val response = try {
            val path = "api/product/pairs/$pairId/mood"
            val builder = HttpRequestBuilder()
            builder.method = HttpMethod.Delete
            builder.url(path)
            builder.method = HttpMethod.Delete
            HttpStatement(builder, client).execute()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        // Only statuses from 200 to 299 count as success. Otherwise the code is null when
        // errorDetail returns null or has no code key.
        if (!response.status.isSuccess()) {
            // Error body may carry a machine-readable "code" field.
            val detail = errorDetail(response)
            throw PairApiError(response.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
        if (MoodOverview::class == Unit::class) {
            @Suppress("CAST_NEVER_SUCCEEDS")
            return Unit as MoodOverview
        }
        return parseJson<MoodOverview>(response)
    }

    suspend fun moodShare(pairId: String, share: Boolean): MoodOverview {
        val response = try {
            val path = "api/product/pairs/$pairId/mood/share"
            val builder = HttpRequestBuilder()
            builder.method = HttpMethod.Put
            builder.url(path)
            // The share flag is sent as a JSON MoodShareRequest body on a PUT.
            builder.jsonBody(MoodShareRequest(share = share))
            builder.method = HttpMethod.Put
            HttpStatement(builder, client).execute()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            // Error body may carry a machine-readable "code" field.
            val detail = errorDetail(response)
            throw PairApiError(response.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
        if (MoodOverview::class == Unit::class) {
            @Suppress("CAST_NEVER_SUCCEEDS")
            return Unit as MoodOverview
        }
        return parseJson<MoodOverview>(response)
    }

}
