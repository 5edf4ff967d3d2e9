package ru.ixnorix.pair.app.net

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Exposes two pair endpoints as typed results, turning transport failures into PairOfflineError
 * and non-success statuses or unreadable bodies into PairApiError.
 */
class PairAppApi(
    endpoint: String = BuildConfig.PAIR_ENDPOINT,
    engine: HttpClientEngine? = null,
) {
    /**
     * Shared by both calls and built once when the instance is created.
     */
    private val client: HttpClient = PairHttpClient.create(endpoint, engine)

    suspend fun sendThought(pairId: String): ThoughtSent {
        // Only an IOException from sending is mapped to offline; any other exception, including
        // cancellation, propagates unchanged.
        val response = try {
            client.post("api/product/pairs/$pairId/daily/thoughts")
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            // The error code is the detail's "code" entry as text, or null when the detail or that
            // entry is missing; the numeric status is kept either way.
            throw PairApiError(response.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
        return try {
            response.body<ThoughtSent>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            // Rethrown before the generic catch so that coroutine cancellation is not reported as
            // an API error.
            throw e
        } catch (e: Exception) {
            // Any other decoding failure becomes "unexpected_response", carrying the successful
            // status and no detail.
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    /** The pair's daily archive. */
    suspend fun dailyArchive(pairId: String): DailyArchive {
        // Uses the same error mapping as sendThought, but issues a GET and decodes a DailyArchive.
        val response = try {
            client.get("api/product/pairs/$pairId/daily/archive")
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            throw PairApiError(response.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
        return try {
            response.body<DailyArchive>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

}
