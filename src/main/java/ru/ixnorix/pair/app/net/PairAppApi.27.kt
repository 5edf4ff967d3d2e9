/*
 * Sends JSON POST requests for a price quote and an order through one shared helper. The helper
 * turns network failures into PairOfflineError and non-success statuses into PairApiError carrying
 * the server's error code, and decodes successful replies into the caller's expected type.
 */
package ru.ixnorix.pair.app.net

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.url
import io.ktor.http.isSuccess
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import java.io.IOException
import java.util.concurrent.CancellationException

// This file shows part of the PairAppApi class: the requests that create a price quote
// and an order, and how their failures are turned into errors.
// Members used here but declared elsewhere in the class:
//   private suspend fun errorDetail(response: HttpResponse): JsonObject?
//   private fun HttpRequestBuilder.jsonBody(body: Any?)
@Suppress("MISSING_DEPENDENCY_SUPERCLASS", "MISSING_DEPENDENCY_CLASS")
class PairAppApi(private val client: HttpClient) {
    suspend fun quote(pairId: String, sku: String): Quote =
        post("api/product/quotes", QuoteRequest(pairId = pairId, sku = sku))

    suspend fun createOrder(body: OrderRequest): Order =
        post("api/product/orders", body)

    @Suppress("ThrowsCount")
    private suspend inline fun <reified T : Any> post(
        path: String,
        body: Any?,
    ): T {
        val response =
            try {
                client.post {
                    url(path)
                    jsonBody(body)
                }
            } catch (e: IOException) {
                // Only IOException is mapped here; any other exception from sending propagates
                // unchanged.
                throw PairOfflineError(cause = e)
            }
        // isSuccess covers 200 to 299, so a 404 lands here and yields httpStatus 404.
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            // errorCode stays null when detail is null or has no "code" value.
            throw PairApiError(
                httpStatus = response.status.value,
                errorCode = detail?.get("code")?.jsonPrimitive?.contentOrNull,
                body = detail,
            )
        }
        // Endpoints without a response payload are not decoded.
        if (T::class == Unit::class) return Unit as T
        return try {
            response.body<T>()
        } catch (e: IOException) {
            throw PairOfflineError(cause = e)
        } catch (e: CancellationException) {
            // Structured concurrency: отмену НЕЛЬЗЯ проглатывать как decode-ошибку —
            // иначе корутина продолжит работу после `cancel()` и сломает жизненный цикл.
            throw e
        } catch (e: Exception) {
            // Any other decode failure keeps the success status but reports "unexpected_response"
            // with no body.
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }
}
