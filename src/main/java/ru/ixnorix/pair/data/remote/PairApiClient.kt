/*
 * Wraps the Pair HTTP API in typed suspend calls, each of which builds a Ktor request and hands it
 * to execute or executeNoContent. Those helpers send the request, read the whole body as text,
 * turn any non-2xx status into an exception through errorForResponse, and decode successful bodies
 * with the shared pairJson configuration. Transport errors become PairApiException.NetworkFailure
 * and undecodable payloads become ProtocolFailure, while coroutine cancellation is rethrown
 * untouched. The client owns its HttpClient, so close must be called once the instance is no
 * longer needed.
 */
package ru.ixnorix.pair.data.remote

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.accept
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.URLProtocol
import io.ktor.http.Url
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json

import java.util.concurrent.CancellationException

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

import okhttp3.CookieJar

import ru.ixnorix.pair.data.remote.dto.AcceptancesRequestDto
import ru.ixnorix.pair.data.remote.dto.AcceptancesResponseDto
import ru.ixnorix.pair.data.remote.dto.AuthConfigResponseDto
import ru.ixnorix.pair.data.remote.dto.AuthMeResponseDto
import ru.ixnorix.pair.data.remote.dto.ExportResponseDto
import ru.ixnorix.pair.data.remote.dto.ItemsResponseDto
import ru.ixnorix.pair.data.remote.dto.PhoneStartRequestDto
import ru.ixnorix.pair.data.remote.dto.PhoneStartResponseDto
import ru.ixnorix.pair.data.remote.dto.PhoneVerifyRequestDto
import ru.ixnorix.pair.data.remote.dto.PhoneVerifyResponseDto
import ru.ixnorix.pair.data.remote.dto.PrivacyResponseDto
import ru.ixnorix.pair.data.remote.dto.ReportResponseDto
import ru.ixnorix.pair.data.remote.dto.StartRequestDto
import ru.ixnorix.pair.data.remote.dto.StartResponseDto
import ru.ixnorix.pair.data.remote.dto.SubmitRequestDto
import ru.ixnorix.pair.data.remote.dto.SubmitResponseDto

/**
 * The base URL is checked at construction, so a bad one fails here rather than on the first call;
 * an injected httpClient is closed by close just like the default one. The default is the setting
 * `pair.api.url` (a system property), else the production address.
 */
public class PairApiClient(
    baseUrl: String = System.getProperty("pair.api.url", PRODUCTION_BASE_URL),
    private val httpClient: HttpClient = createHttpClient()
) : AutoCloseable {
    private val root = baseUrl.trimEnd('/')

    init {
        validateBaseUrl(root)
    }

    /**
     * privacy and authConfig send no credentials, only the Accept and Cache-Control headers from
     * commonHeaders.
     */
    internal suspend fun privacy(): PrivacyResponseDto =
        execute(PrivacyResponseDto.serializer()) { httpClient.get(endpoint("/api/privacy")) { commonHeaders() } }

    internal suspend fun authConfig(): AuthConfigResponseDto =
        execute(AuthConfigResponseDto.serializer()) { httpClient.get(endpoint("/api/auth/config")) { commonHeaders() } }

    internal suspend fun startPhoneAuth(request: PhoneStartRequestDto): PhoneStartResponseDto =
        execute(PhoneStartResponseDto.serializer()) {
            httpClient.post(endpoint("/api/auth/phone/start")) {
                commonHeaders()
                contentType(ContentType.Application.Json)
                setBody(request)
            }
        }

    internal suspend fun verifyPhoneAuth(request: PhoneVerifyRequestDto): PhoneVerifyResponseDto =
        execute(PhoneVerifyResponseDto.serializer()) {
            httpClient.post(endpoint("/api/auth/phone/verify")) {
                commonHeaders()
                contentType(ContentType.Application.Json)
                setBody(request)
            }
        }

    /**
     * Calls taking authToken send it in the X-Pair-Auth header, not as a bearer Authorization
     * header.
     */
    internal suspend fun acceptLegalDocuments(
        authToken: String,
        request: AcceptancesRequestDto
    ): AcceptancesResponseDto =
        execute(AcceptancesResponseDto.serializer()) {
            httpClient.post(endpoint("/api/auth/acceptances")) {
                commonHeaders(authToken = authToken)
                contentType(ContentType.Application.Json)
                setBody(request)
            }
        }

    internal suspend fun authMe(authToken: String): AuthMeResponseDto =
        execute(AuthMeResponseDto.serializer()) {
            httpClient.get(endpoint("/api/auth/me")) { commonHeaders(authToken = authToken) }
        }

    /**
     * No response body is decoded; success means only that the status check in executeNoContent
     * passed.
     */
    internal suspend fun logout(authToken: String): Unit =
        executeNoContent {
            httpClient.post(endpoint("/api/auth/logout")) {
                commonHeaders(authToken = authToken)
            }
        }

    /**
     * authToken is optional here; when it is null, commonHeaders adds no X-Pair-Auth header.
     */
    internal suspend fun start(request: StartRequestDto, authToken: String? = null): StartResponseDto =
        execute(StartResponseDto.serializer()) {
            httpClient.post(endpoint("/api/start")) {
                commonHeaders(authToken = authToken)
                contentType(ContentType.Application.Json)
                setBody(request)
            }
        }

    /**
     * Session endpoints send the access token as a bearer Authorization header and put sessionId
     * into the path only after pathSegment has checked it.
     */
    internal suspend fun items(sessionId: String, accessToken: String): ItemsResponseDto =
        execute(ItemsResponseDto.serializer()) {
            httpClient.get(endpoint("/api/items/${pathSegment(sessionId)}")) {
                commonHeaders(token = accessToken)
            }
        }

    internal suspend fun submit(sessionId: String, accessToken: String, request: SubmitRequestDto): SubmitResponseDto =
        execute(SubmitResponseDto.serializer()) {
            httpClient.post(endpoint("/api/submit/${pathSegment(sessionId)}")) {
                commonHeaders(token = accessToken)
                contentType(ContentType.Application.Json)
                setBody(request)
            }
        }

    internal suspend fun report(sessionId: String, accessToken: String): ReportResponseDto =
        execute(ReportResponseDto.serializer()) {
            httpClient.get(endpoint("/api/report/${pathSegment(sessionId)}")) {
                commonHeaders(token = accessToken)
            }
        }

    /**
     * export and deleteSession take the management token instead of the access token, sent the
     * same bearer way.
     */
    internal suspend fun export(sessionId: String, managementToken: String): ExportResponseDto =
        execute(ExportResponseDto.serializer()) {
            httpClient.get(endpoint("/api/export/${pathSegment(sessionId)}")) {
                commonHeaders(token = managementToken)
            }
        }

    internal suspend fun deleteSession(sessionId: String, managementToken: String): Unit =
        executeNoContent {
            httpClient.delete(endpoint("/api/session/${pathSegment(sessionId)}")) {
                commonHeaders(token = managementToken)
            }
        }

    override fun close() {
        httpClient.close()
    }

    /**
     * Plain concatenation with no encoding, which is why session ids pass through pathSegment
     * first.
     */
    private fun endpoint(path: String): String = root + path

    private suspend fun <T> execute(
        serializer: DeserializationStrategy<T>,
        request: suspend () -> HttpResponse
    ): T {
        // The body is read before the status check so that error responses can be parsed by
        // errorForResponse.
        val response = requestSafely(request)
        val body = bodySafely(response)
        ensureSuccess(response, body)
        // IllegalArgumentException is caught too because kotlinx.serialization can raise it for
        // malformed input; both cases report the HTTP status, e.g. ProtocolFailure(200) for a 200
        // with unreadable JSON.
        return try {
            pairJson.decodeFromString(serializer, body)
        } catch (e: SerializationException) {
            throw PairApiException.ProtocolFailure(response.status.value)
        } catch (e: IllegalArgumentException) {
            throw PairApiException.ProtocolFailure(response.status.value)
        }
    }

    /**
     * Reading the body still drains the response and supplies the error details when the status is
     * not a success.
     */
    private suspend fun executeNoContent(request: suspend () -> HttpResponse) {
        val response = requestSafely(request)
        val body = bodySafely(response)
        ensureSuccess(response, body)
    }

    private suspend fun requestSafely(request: suspend () -> HttpResponse): HttpResponse = try {
        request()
    } catch (cause: CancellationException) {
        throw cause
    } catch (e: SerializationException) {
        throw PairApiException.ProtocolFailure(null)
    } catch (e: IllegalArgumentException) {
        throw e
    } catch (e: Exception) {
        throw PairApiException.NetworkFailure()
    }

    private suspend fun bodySafely(response: HttpResponse): String = try {
        response.bodyAsText()
    } catch (cause: CancellationException) {
        throw cause
    } catch (e: Exception) {
        throw PairApiException.NetworkFailure()
    }

    private fun ensureSuccess(response: HttpResponse, responseBody: String) {
        if (response.status.isSuccess()) return
        // Only the delta-seconds form of Retry-After is used: " 120 " gives 120, "0" or "-5" give
        // 1, and an HTTP-date or other text gives null.
        val retryAfterSeconds = response.headers[HttpHeaders.RetryAfter]
            ?.trim()
            ?.toLongOrNull()
            ?.coerceAtLeast(1L)
        throw errorForResponse(pairJson, response.status.value, responseBody, retryAfterSeconds)
    }

    /**
     * token and authToken are independent and may both be set; each must be non-blank and free of
     * whitespace, so a value like "abc def" fails before any header is written.
     */
    private fun HttpRequestBuilder.commonHeaders(token: String? = null, authToken: String? = null) {
        accept(ContentType.Application.Json)
        // no-store tells caches not to keep these responses.
        headers.append(HttpHeaders.CacheControl, "no-store")
        if (token != null) {
            require(token.isNotBlank() && token.none(Char::isWhitespace)) {
                "A non-empty in-memory session token is required"
            }
            bearerAuth(token)
        }
        if (authToken != null) {
            require(authToken.isNotBlank() && authToken.none(Char::isWhitespace)) {
                "A non-empty in-memory authentication token is required"
            }
            headers.append(PAIR_AUTH_HEADER, authToken)
        }
    }

    private fun pathSegment(value: String): String {
        // Only letters, digits, '-' and '_' pass (isLetterOrDigit also admits non-ASCII letters
        // and digits), so '/', '?', '%' or '.' cannot alter the request path: "ab-12_c" passes,
        // "../x" is rejected.
        require(value.isNotBlank() && value.all { it.isLetterOrDigit() || it == '-' || it == '_' }) {
            "Invalid opaque session identifier"
        }
        return value
    }

    public companion object {
        public const val PRODUCTION_BASE_URL: String = "https://api.example"

        private const val PAIR_AUTH_HEADER: String = "X-Pair-Auth"

        /**
         * Shared by ContentNegotiation for request bodies and by execute and errorForResponse for
         * responses. Unknown server fields are ignored, absent keys decode as null for nullable
         * properties, and strict parsing without coercion turns wrong types into errors.
         */
        internal val pairJson: Json = Json {
            ignoreUnknownKeys = true
            explicitNulls = false
            isLenient = false
            coerceInputValues = false
        }

        /**
         * Runs on the already trimmed root, yet still accepts "/" as the whole path; any other
         * path, query, fragment or user info is rejected so every endpoint resolves against the
         * bare host.
         */
        private fun validateBaseUrl(value: String) {
            val url = Url(value)
            require(url.protocol == URLProtocol.HTTPS) { "Pair API base URL must use HTTPS" }
            require(url.host.isNotBlank()) { "Pair API base URL must include a host" }
            require(url.user == null && url.password == null) { "Pair API base URL must not contain credentials" }
            require(url.encodedPath.isEmpty() || url.encodedPath == "/") { "Pair API base URL must not contain a path" }
            require(url.parameters.isEmpty() && url.fragment.isEmpty()) {
                "Pair API base URL must not contain a query or fragment"
            }
        }

        private fun createHttpClient(): HttpClient = HttpClient(OkHttp) {
            // Keeps Ktor from throwing on non-2xx statuses so ensureSuccess can map them itself.
            expectSuccess = false
            // Redirects are off both in Ktor and in the OkHttp engine, so a 3xx reaches
            // ensureSuccess as a non-success status.
            followRedirects = false
            install(ContentNegotiation) { json(pairJson) }
            // Timeouts surface through requestSafely as NetworkFailure: 10 s to connect, 30 s for
            // the whole request and between socket reads.
            install(HttpTimeout) {
                connectTimeoutMillis = 10_000L
                requestTimeoutMillis = 30_000L
                socketTimeoutMillis = 30_000L
            }
            engine {
                config {
                    // OkHttp keeps no response cache, stores no cookies and never retries a failed
                    // connection, so every call is a single attempt carrying only the headers set
                    // here.
                    cache(null)
                    cookieJar(CookieJar.NO_COOKIES)
                    followRedirects(false)
                    followSslRedirects(false)
                    retryOnConnectionFailure(false)
                }
            }
        }
    }
}
