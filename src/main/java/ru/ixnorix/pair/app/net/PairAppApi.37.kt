/*
 * Sends PUT requests that save a pair's talk topic and talk progress, and maps failures onto two
 * error types. Each method puts a JSON body to a path built from the pair id. An IOException while
 * sending or reading the body becomes PairOfflineError. A non-success status becomes PairApiError,
 * and a body that cannot be decoded becomes PairApiError with code "unexpected_response".
 */
package ru.ixnorix.pair.app.net

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.put
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * HTTP calls to the pair service.
 */
class PairAppApi(
    private val client: HttpClient,
) {
    /** Saves the topic chosen for the pair's talk. */
    suspend fun talkTopic(pairId: String, topicId: String): TalkTopicChosen {
        val response = try {
            client.put("api/product/pairs/$pairId/talk/topic-choice") {
                jsonBody(TalkTopicChoice(topicId = topicId))
            }
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        // The status is checked before decoding, so an error payload is never parsed as the
        // success type.
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            // The code is the "code" entry of the error detail when it is a JSON primitive, and
            // null otherwise.
            throw PairApiError(
                status = response.status.value,
                code = detail?.get("code")?.jsonPrimitive?.contentOrNull,
                detail = detail,
            )
        }
        return try {
            response.body<TalkTopicChosen>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw PairApiError(status = response.status.value, code = "unexpected_response", detail = null)
        }
    }

    /** Saves the position and state of the pair's talk. */
    suspend fun talkProgress(pairId: String, position: Int, state: String): TalkProgressSaved {
        val response = try {
            client.put("api/product/pairs/$pairId/talk/progress") {
                jsonBody(TalkProgressRequest(position = position, state = state))
            }
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        // Same mapping as talkTopic: a 409 whose detail holds "code":"busy" throws
        // PairApiError(409, "busy", detail).
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            throw PairApiError(
                status = response.status.value,
                code = detail?.get("code")?.jsonPrimitive?.contentOrNull,
                detail = detail,
            )
        }
        return try {
            response.body<TalkProgressSaved>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // The detail is null because the body could not be read as the expected type.
            throw PairApiError(status = response.status.value, code = "unexpected_response", detail = null)
        }
    }
}
