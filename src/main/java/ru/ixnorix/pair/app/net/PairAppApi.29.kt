/*
 * Wraps HTTP calls for a pair's date ideas, turning I/O failures into PairOfflineError and non-2xx
 * statuses into PairApiError. Both calls check the status first, and only the overview decodes a
 * body.
 */
package ru.ixnorix.pair.app.net

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.put
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

class PairAppApi(private val client: HttpClient) {

    /** Обзор «Даты» для пары. */
    suspend fun dates(pairId: String): DatesOverview {
        // Only IOException becomes an offline error, and other exceptions from the request
        // propagate unchanged.
        val resp = try {
            client.get("api/product/pairs/$pairId/dates")
        } catch (e: IOException) { throw PairOfflineError(e) }
        // A non-2xx status is reported with the server's error code, if any.
        if (!resp.status.isSuccess()) {
            val detail = errorDetail(resp)
            // The status number and raw detail travel with the code, which is null when the detail
            // or its code field is missing.
            throw PairApiError(resp.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
        return try {
            resp.body<DatesOverview>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            // Cancellation is rethrown before the generic catch, so a cancelled coroutine is never
            // reported as unexpected_response.
            throw e
        } catch (e: Exception) {
            // The body could not be read as the expected type.
            throw PairApiError(resp.status.value, "unexpected_response", null)
        }
    }

    /** Отметить/снять избранное. */
    suspend fun dateFavorite(pairId: String, ideaId: String, on: Boolean) {
        val resp = try {
            // PUT adds the favorite and DELETE removes it on the same path, and a successful
            // response body is ignored.
            if (on) client.put("api/product/pairs/$pairId/dates/favorites/$ideaId")
            else client.delete("api/product/pairs/$pairId/dates/favorites/$ideaId")
        } catch (e: IOException) { throw PairOfflineError(e) }
        // A non-2xx status is reported with the server's error code, if any.
        if (!resp.status.isSuccess()) {
            val detail = errorDetail(resp)
            throw PairApiError(resp.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
    }
}
