/*
 * Wraps a Ktor OkHttp client for the pair app's JSON HTTP API and turns every failure into one of
 * two errors. A network IOException becomes PairOfflineError. A non-success status, or a body that
 * cannot be decoded, becomes PairApiError carrying the status and any "detail" object. The helper
 * call and authConfig apply the same mapping. draftFrom later reads a draft back out of a
 * PairApiError's detail.
 */
package ru.ixnorix.pair.app.net

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.cookies.HttpCookies
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import io.ktor.util.reflect.TypeInfo
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.CookieJar
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import kotlin.reflect.typeOf

class PairAppApi(private val origin: String = "https://web.service.example") {
    /**
     * ignoreUnknownKeys lets responses carry fields the models lack. With explicitNulls off,
     * absent nullable fields decode as null.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
    }

    /**
     * Because expectSuccess is false, non-2xx responses come back as responses rather than
     * exceptions, so the status checks below handle them. OkHttp's own cookie jar and cache are
     * disabled, so cookies flow only through the WebViewCookieStorage given to HttpCookies.
     */
    private val client = HttpClient(OkHttp) {
        expectSuccess = false
        followRedirects = false
        engine {
            config {
                followRedirects(false)
                retryOnConnectionFailure(true)
                cache(null)
                cookieJar(CookieJar.NO_COOKIES)
            }
        }
        install(HttpTimeout) {
            connectTimeoutMillis = 10_000
            requestTimeoutMillis = 20_000
        }
        install(HttpCookies) {
            storage = WebViewCookieStorage()
        }
        install(ContentNegotiation) {
            json(json)
        }
        // Relative paths such as "api/auth/config" resolve against origin plus a trailing slash.
        defaultRequest {
            url("$origin/")
            header(HttpHeaders.Accept, "application/json")
            header(HttpHeaders.UserAgent, "PairApp/0.32.2 (Android)")
        }
    }

    // Runs a request, maps I/O failures to PairOfflineError and non-success or unreadable responses to PairApiError.
    private suspend inline fun <reified T> call(block: () -> HttpResponse): T {
        val response = try {
            block()
        } catch (exception: IOException) {
            throw PairOfflineError(exception)
        }
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            throw PairApiError(response.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
        // For Unit the body is never read, so an empty success response cannot fail decoding.
        if (T::class == Unit::class) {
            return Unit as T
        }
        return try {
            response.body()
        } catch (exception: IOException) {
            throw PairOfflineError(exception)
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    /**
     * Any unreadable body, non-JSON text, or non-object "detail" yields null. For example,
     * {"detail":"x"} gives null, so the error code is also null.
     */
    private suspend fun errorDetail(response: HttpResponse): JsonObject? = runCatching {
        json.parseToJsonElement(response.body<String>()).jsonObject["detail"] as? JsonObject
    }.getOrNull()

    /**
     * Returns null when detail has no "draft" key or when that value does not decode as
     * DetailedDraft.
     */
    fun draftFrom(error: PairApiError): DetailedDraft? {
        val draft = error.detail?.get("draft") ?: return null
        return runCatching { json.decodeFromJsonElement(DetailedDraft.serializer(), draft) }.getOrNull()
    }

    /**
     * A null body sends NullBody. OutgoingContent goes out as is with no bodyType. Any other value
     * is typed as Any for ContentNegotiation to serialize.
     */
    private fun HttpRequestBuilder.jsonBody(body: Any?) {
        contentType(ContentType.Application.Json)
        when (body) {
            null -> {
                setBody(NullBody)
                bodyType = TypeInfo(Any::class, typeOf<Any>())
            }
            is OutgoingContent -> {
                setBody(body)
                bodyType = null
            }
            else -> {
                setBody(body)
                bodyType = TypeInfo(Any::class, typeOf<Any>())
            }
        }
    }

    /**
     * Repeats call's mapping inline: offline on IOException, PairApiError on bad status or an
     * undecodable AuthConfig.
     */
    suspend fun authConfig(): AuthConfig {
        val response = try {
            client.get("api/auth/config")
        } catch (exception: IOException) {
            throw PairOfflineError(exception)
        }
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            throw PairApiError(response.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
        return try {
            response.body()
        } catch (exception: IOException) {
            throw PairOfflineError(exception)
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

}
