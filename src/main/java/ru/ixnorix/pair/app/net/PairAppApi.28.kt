/*
 * Fetches an order or triggers a test completion through the shared HttpClient, and maps every
 * failure to one of two errors. Transport IOExceptions become PairOfflineError. Non-2xx statuses
 * become PairApiError with the status, the optional "code" string from the error body, and that
 * body. A success body that cannot be decoded as Order becomes PairApiError "unexpected_response".
 */
package ru.ixnorix.pair.app.net

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

class PairAppApi(
  private val origin: String,
  private val client: HttpClient,
) {
  /** Текущий статус заказа. */
  suspend fun order(orderId: String): Order {
    val response = try {
      client.get("api/product/orders/$orderId")
    } catch (e: IOException) {
      throw PairOfflineError(e)
    }
    if (!response.status.isSuccess()) {
      // When errorDetail gives null, the error code is null as well.
      val detail = errorDetail(response)
      throw PairApiError(response.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
    }
    return try {
      response.body<Order>()
    } catch (e: IOException) {
      throw PairOfflineError(e)
    } catch (e: CancellationException) {
      throw e
    } catch (e: Exception) {
      throw PairApiError(response.status.value, "unexpected_response", null)
    }
  }

  /** Test-продажа: POST на переданный путь завершения заказа. */
  suspend fun testCompleteOrder(path: String): Order {
    val response = try {
      // A leading slash is removed, so "/x" and "x" give the same request.
      client.post(path.removePrefix("/")) // Путь передаётся относительным, без ведущего слэша.
    } catch (e: IOException) {
      throw PairOfflineError(e)
    }
    if (!response.status.isSuccess()) {
      val detail = errorDetail(response)
      throw PairApiError(response.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
    }
    return try {
      response.body<Order>()
    } catch (e: IOException) {
      throw PairOfflineError(e)
    } catch (e: CancellationException) {
      throw e
    } catch (e: Exception) {
      throw PairApiError(response.status.value, "unexpected_response", null)
    }
  }

  /**
   * The origin is joined as given, so a trailing slash on it gives a double slash.
   */
  fun offerUrl(): String = "$origin/together-offer"
}
