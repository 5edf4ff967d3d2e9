/*
 * Wraps two pair-scoped HTTP calls on the given client and maps failures to two error kinds. An
 * IOException while sending or reading becomes PairOfflineError. A non-success status becomes
 * PairApiError, carrying the status, a "code" string and the detail from errorDetail.
 */
package ru.ixnorix.pair.app.net

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.http.isSuccess
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException

class PairAppApi(private val client: HttpClient) {

    /**
     * Returns on any 2xx status without reading the response body.
     */
    suspend fun markThoughtsSeen(pairId: String) {
        val response = try {
            client.post("api/product/pairs/$pairId/daily/thoughts/seen")
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            // The code is null when detail is null, has no "code" entry, or that entry is JSON
            // null.
            throw PairApiError(response.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
    }

    suspend fun detailedQuestionnaire(pairId: String): DetailedQuestionnaire {
        val response = try {
            client.get("api/product/pairs/$pairId/detailed-questionnaire")
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            throw PairApiError(response.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
        // The status is already a success here, so a decode failure yields PairApiError with a 2xx
        // value, such as 200 with "unexpected_response".
        return try {
            response.body<DetailedQuestionnaire>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // The body could not be read as the expected type
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }
}
