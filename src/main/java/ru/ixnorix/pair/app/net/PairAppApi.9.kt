/*
 * Wraps a Ktor client to fetch an invite preview and a pair's daily "today" data, turning failures
 * into two error types. Both calls follow the same steps: a network IOException becomes
 * PairOfflineError, a non-success status becomes PairApiError with the status and the detail's
 * "code" field, and a body that cannot be decoded becomes PairApiError with code
 * "unexpected_response".
 */
package ru.ixnorix.pair.app.net

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

class PairAppApi(private val client: HttpClient) {

    // Превью приглашения по коду.
    suspend fun invitePreview(code: String): InvitePreview {
        val response = try {
            client.get("api/product/invites/$code")
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        // For example, a 404 whose detail has code "not_found" throws PairApiError(404,
        // "not_found", detail); a null detail gives a null code.
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            throw PairApiError(response.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
        return try {
            response.body<InvitePreview>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    // ===== Daily =====

    // «Сегодня» пары.
    suspend fun dailyToday(pairId: String): DailyDay {
        val response = try {
            client.get("api/product/pairs/$pairId/daily/today")
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            throw PairApiError(response.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
        return try {
            response.body<DailyDay>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

}
