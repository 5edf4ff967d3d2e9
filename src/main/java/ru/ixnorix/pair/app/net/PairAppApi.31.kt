/*
 * Adds and removes dates on a pair through HTTP and returns the DatesOverview the server sends
 * back. Both methods run the same steps: build and execute the request, turn a non-success status
 * into an error, then decode the body.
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

// Date add and remove calls: transport failures become PairOfflineError, non-success answers
// become PairApiError carrying the server's "code", and undecodable bodies become "unexpected_response".
class PairAppApi(private val client: HttpClient) {

    /**
     * Posts the request body to the pair's dates path. A success status returns the decoded
     * overview.
     */
    suspend fun addPairDate(pairId: String, body: PairDateRequest): DatesOverview {
        val response: HttpResponse = try {
            HttpStatement(HttpRequestBuilder().apply {
                method = HttpMethod.Post; url("api/product/pairs/$pairId/dates/pair-dates"); jsonBody(body); this.method = HttpMethod.Post
            }, client).execute()
        } catch (e: IOException) {
            // Only an IOException while sending or receiving becomes an offline error. Other
            // exceptions from execute() propagate unchanged.
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            // For example, a 409 response whose detail holds "code":"taken" throws
            // PairApiError(409, "taken", detail). A missing detail, or a JSON null code, gives a
            // null code.
            throw PairApiError(response.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
        // This returns early only when DatesOverview is Unit. Otherwise the body is decoded.
        if (DatesOverview::class == Unit::class) return Unit as DatesOverview
        return try {
            response.body<DatesOverview>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    /**
     * Same flow as addPairDate, but it sends a DELETE with no body and puts dateId in the path.
     */
    suspend fun removePairDate(pairId: String, dateId: String): DatesOverview {
        val response: HttpResponse = try {
            HttpStatement(HttpRequestBuilder().apply {
                method = HttpMethod.Delete; url("api/product/pairs/$pairId/dates/pair-dates/$dateId"); this.method = HttpMethod.Delete
            }, client).execute()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            throw PairApiError(response.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
        if (DatesOverview::class == Unit::class) return Unit as DatesOverview
        return try {
            response.body<DatesOverview>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }
}
