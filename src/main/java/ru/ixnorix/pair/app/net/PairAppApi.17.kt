/*
 * Sends two pair-setting requests, a PUT for sensitive consent and a POST for sharing pause, and
 * maps every outcome to either normal return or an exception. Both methods take the same path:
 * sending, checking the status, then reading the body. A 2xx body is parsed as JSON only to
 * validate it, and the parsed value is discarded. A CancellationException is rethrown unchanged so
 * that cancellation is not reported as a bad response.
 */
package ru.ixnorix.pair.app.net

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

// Pair API client: failed responses become PairApiError, network failures PairOfflineError.
class PairAppApi(private val client: HttpClient) {

    /**
     * Set or revoke sensitive consent. The [document] version and sha256 are sent only
     * when [consent] is true; a revocation sends neither.
     */
    suspend fun sensitiveConsent(pairId: String, consent: Boolean, document: ConsentDocument?) {
        val resp = try {
            client.put("api/product/pairs/$pairId/sensitive-consent") {
                // With consent=false, both document fields become null even when a document is
                // passed.
                jsonBody(
                    SensitiveConsentRequest(
                        consent = consent,
                        documentVersion = document?.version?.takeIf { consent },
                        documentSha256 = document?.sha256?.takeIf { consent },
                    ),
                )
            }
        } catch (e: IOException) { throw PairOfflineError(e) }
        if (!resp.status.isSuccess()) {
            val body = errorDetail(resp)
            // The error code is null when errorDetail gives no body, the body has no code key, or
            // that key holds JSON null.
            throw PairApiError(resp.status.value, body?.get("code")?.jsonPrimitive?.contentOrNull, body)
        }
        // A success body that is not valid JSON is reported as unexpected_response.
        try { resp.body<JsonElement>() } catch (e: IOException) { throw PairOfflineError(e) }
        catch (e: CancellationException) { throw e }
        catch (e: Exception) { throw PairApiError(resp.status.value, "unexpected_response", null) }
    }

    /**
     * paused defaults to true, so a bare call sends paused=true.
     */
    suspend fun sharingPause(pairId: String, paused: Boolean = true) {
        val resp = try {
            client.post("api/product/pairs/$pairId/sharing-pause") {
                jsonBody(SharingPauseRequest(paused))
            }
        } catch (e: IOException) { throw PairOfflineError(e) }
        // Error mapping here matches sensitiveConsent exactly.
        if (!resp.status.isSuccess()) {
            val body = errorDetail(resp)
            throw PairApiError(resp.status.value, body?.get("code")?.jsonPrimitive?.contentOrNull, body)
        }
        // A success body that is not valid JSON is reported as unexpected_response.
        try { resp.body<JsonElement>() } catch (e: IOException) { throw PairOfflineError(e) }
        catch (e: CancellationException) { throw e }
        catch (e: Exception) { throw PairApiError(resp.status.value, "unexpected_response", null) }
    }
}
