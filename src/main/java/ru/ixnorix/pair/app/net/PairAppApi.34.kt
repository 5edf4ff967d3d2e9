/*
 * Both calls run the same sequence: send the request, map transport IOExceptions to
 * PairOfflineError, turn any non-2xx status into PairApiError with the status and the error body's
 * "code", then decode the body into the return type.
 */
package ru.ixnorix.pair.app.net

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import java.io.IOException
import java.util.concurrent.CancellationException

// Suspending calls to the pair service; each turns the reply into a typed result or a specific error.
class PairAppApi(private val client: HttpClient) {

 // --- Сезон ---------------------------------------------------------------

 /** Отметить неделю. */
 suspend fun weekMark(pairId: String, weekId: String, day: Int, mark: String): WeeksOverview {
  val response = try {
   client.post("api/product/pairs/$pairId/weeks/$weekId/mark") {
    jsonBody(WeekMarkRequest(day, mark))
   }
  } catch (e: IOException) {
   // Only transport failures land here, because an HTTP error status still arrives as a response.
   throw PairOfflineError(e)
  }
  if (!response.status.isSuccess()) {
   val detail = errorDetail(response)
   // The code is null when there is no detail or it has no "code" key.
   throw PairApiError(
    response.status.value,
    detail?.get("code")?.jsonPrimitive?.contentOrNull,
    detail,
   )
  }
  return try {
   response.body()
  } catch (e: IOException) {
   throw PairOfflineError(e)
  } catch (e: CancellationException) {
   // Caught before the generic Exception branch so that coroutine cancellation is not reported as
   // unexpected_response.
   throw e
  } catch (e: Exception) {
   // Any other decode failure keeps the status but drops the detail.
   throw PairApiError(response.status.value, "unexpected_response", null)
  }
 }

 /** Сезон пары. */
 suspend fun season(pairId: String): SeasonResponse {
  val response = try {
   client.get("api/product/pairs/$pairId/season")
  } catch (e: IOException) {
   throw PairOfflineError(e)
  }
  if (!response.status.isSuccess()) {
   val detail = errorDetail(response)
   throw PairApiError(
    response.status.value,
    detail?.get("code")?.jsonPrimitive?.contentOrNull,
    detail,
   )
  }
  // Decoding and error mapping match weekMark, here for SeasonResponse.
  return try {
   response.body()
  } catch (e: IOException) {
   throw PairOfflineError(e)
  } catch (e: CancellationException) {
   throw e
  } catch (e: Exception) {
   throw PairApiError(response.status.value, "unexpected_response", null)
  }
 }

}
