/*
 * Posts date invites and invite answers for a pair as JSON and maps each outcome to a
 * DatesOverview or a typed error. Both methods share one path: transport IOExceptions become
 * PairOfflineError, non-success statuses become PairApiError, and a successful body is decoded as
 * DatesOverview.
 */
package ru.ixnorix.pair.app.net

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

class PairAppApi(private val client: HttpClient) {

    // ── Pairing / dates --------------------------------------------------------------

    suspend fun dateInvite(pairId: String, body: DateInviteRequest): DatesOverview {
        // Only an IOException during sending is mapped to PairOfflineError; other exceptions pass
        // through unchanged.
        val resp = try {
            client.post("api/product/pairs/$pairId/dates/invites") { jsonBody(body) }
        } catch (e: IOException) { throw PairOfflineError(e) }
        if (!resp.status.isSuccess()) {
            val err = errorDetail(resp)
            // The code is null when errorDetail returns null or the detail has no primitive "code"
            // field, so callers must handle a PairApiError without a code.
            throw PairApiError(resp.status.value, err?.get("code")?.jsonPrimitive?.contentOrNull, err)
        }
        return if (DatesOverview::class == Unit::class) @Suppress("UNCHECKED_CAST") (Unit as DatesOverview) else try {
            resp.body<DatesOverview>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A body that cannot be decoded is reported as an unexpected response.
            throw PairApiError(resp.status.value, "unexpected_response", null)
        }
    }

    /**
     * Uses the same error mapping as dateInvite; pairId and inviteId are placed into the path
     * exactly as given.
     */
    suspend fun dateAnswer(pairId: String, inviteId: String, body: DateAnswerRequest): DatesOverview {
        val resp = try {
            client.post("api/product/pairs/$pairId/dates/invites/$inviteId/answer") { jsonBody(body) }
        } catch (e: IOException) { throw PairOfflineError(e) }
        if (!resp.status.isSuccess()) {
            val err = errorDetail(resp)
            throw PairApiError(resp.status.value, err?.get("code")?.jsonPrimitive?.contentOrNull, err)
        }
        return if (DatesOverview::class == Unit::class) @Suppress("UNCHECKED_CAST") (Unit as DatesOverview) else try {
            resp.body<DatesOverview>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A body that cannot be decoded is reported as an unexpected response.
            throw PairApiError(resp.status.value, "unexpected_response", null)
        }
    }

}
