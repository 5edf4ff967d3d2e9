/*
 * Wraps two HTTP calls on a pair's weeks, a GET that lists them and a POST that starts one, and
 * returns a WeeksOverview or throws. Both take the same path: a transport IOException becomes
 * PairOfflineError, a non-success status becomes PairApiError with the status, an optional code
 * and the error detail, and an undecodable body becomes PairApiError with code
 * "unexpected_response". The shared HttpClient is the only state.
 */
package ru.ixnorix.pair.app.net

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.http.isSuccess
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import java.io.IOException
import java.util.concurrent.CancellationException

// Week-listing and week-start calls. Used here, declared with the class's other members:
//   private suspend fun errorDetail(response: HttpResponse): JsonObject?
class PairAppApi(
    private val client: HttpClient,
) {

    suspend fun weeks(pairId: String): WeeksOverview {
        val response = try {
            client.get("api/product/pairs/$pairId/weeks")
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val detail: JsonObject? = errorDetail(response)
            // code is null when errorDetail returns null or the detail has no "code" entry; a
            // detail of {"code":"x"} gives "x".
            val code = detail?.get("code")?.jsonPrimitive?.contentOrNull
            throw PairApiError(response.status.value, code, detail)
        }
        return try {
            response.body<WeeksOverview>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            // Cancellation is rethrown unchanged so the catch-all below does not report a
            // cancelled coroutine as an unexpected response; this catch must stay ahead of it.
            throw e
        } catch (_: Exception) {
            // A body that cannot be decoded counts as an unexpected response.
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    suspend fun weekStart(pairId: String, weekId: String): WeeksOverview {
        val response = try {
            // Same failure handling as weeks; a successful start also decodes to a WeeksOverview.
            client.post("api/product/pairs/$pairId/weeks/$weekId/start")
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val detail: JsonObject? = errorDetail(response)
            val code = detail?.get("code")?.jsonPrimitive?.contentOrNull
            throw PairApiError(response.status.value, code, detail)
        }
        return try {
            response.body<WeeksOverview>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            // A body that cannot be decoded counts as an unexpected response.
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

}
