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
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.cookies.HttpCookies
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.preparePost
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.put
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import io.ktor.util.reflect.TypeInfo
import io.ktor.utils.io.InternalAPI
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.CookieJar
import ru.ixnorix.pair.BuildConfig
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import kotlin.reflect.typeOf

class PairAppApi(
    private val origin: String = BuildConfig.PAIR_ENDPOINT,
    engine: HttpClientEngine? = null,
) {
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
     * Shared by all calls and built once when the instance is created.
     */
    private val client: HttpClient = HttpClient(engine ?: OkHttp.create {
            config {
                followRedirects(false)
                retryOnConnectionFailure(true)
                cache(null)
                cookieJar(CookieJar.NO_COOKIES)
            }
        }) {
        expectSuccess = false
        followRedirects = false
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
    @OptIn(InternalAPI::class)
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

    /*
     * Sends two email-login POST requests through a shared HttpClient and turns each failure into one
     * of two error types. A transport IOException becomes PairOfflineError, and a non-success status
     * becomes PairApiError carrying the status number, an optional "code" string from the error
     * details and the details themselves.
     */
    suspend fun startEmailLogin(email: String): EmailChallenge {
        val response = try {
            client.post("api/auth/email/start") {
                jsonBody(EmailStartRequest(email = email))
            }
        } catch (error: IOException) {
            throw PairOfflineError(error)
        }

        if (!response.status.isSuccess()) {
            // When errorDetail returns null, both the code and the details passed on are null.
            val details = errorDetail(response)
            throw PairApiError(
                response.status.value,
                details?.get("code")?.jsonPrimitive?.contentOrNull,
                details,
            )
        }

        return try {
            response.body()
        } catch (error: IOException) {
            throw PairOfflineError(error)
        } catch (error: CancellationException) {
            // The CancellationException is rethrown before the generic catch so that a cancelled
            // coroutine is not reported as an unexpected response.
            throw error
        } catch (error: Exception) {
            // The body could not be read as the expected type.
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    /**
     * Returns nothing and never reads the body, so a call that does not throw means the server
     * accepted the challenge id and token.
     */
    suspend fun verifyEmailLogin(challengeId: String, token: String) {
        val response = try {
            client.post("api/auth/email/verify") {
                jsonBody(EmailVerifyRequest(challengeId = challengeId, token = token))
            }
        } catch (error: IOException) {
            throw PairOfflineError(error)
        }

        if (!response.status.isSuccess()) {
            val details = errorDetail(response)
            throw PairApiError(
                response.status.value,
                details?.get("code")?.jsonPrimitive?.contentOrNull,
                details,
            )
        }
    }

    /*
     * Posts two auth requests through the shared HttpClient and turns every failure into the app's
     * error types. Each method follows the same steps: send, map IOException to PairOfflineError,
     * throw PairApiError with the error's "code" on a non-success status, then decode the body.
     */
    suspend fun verifyEmailCode(challengeId: String, code: String) {
        val response = try {
            client.post("api/auth/email/verify") { jsonBody(EmailCodeRequest(challengeId, code)) }
        } catch (err: IOException) {
            throw PairOfflineError(err)
        }
        if (!response.status.isSuccess()) {
            // When no error detail is returned, both the code and the detail passed on are null.
            val err = errorDetail(response)
            throw PairApiError(
                response.status.value,
                err?.get("code")?.jsonPrimitive?.contentOrNull,
                err,
            )
        }
        // A Unit result needs no body to be read
        if (JsonElement::class == Unit::class) return
        try {
            // The body is decoded only so that a malformed response fails here; the value is
            // discarded.
            response.body<JsonElement>()
        } catch (err: IOException) {
            throw PairOfflineError(err)
        } catch (err: Exception) {
            // Cancellation is rethrown so that it is never reported as an unexpected response.
            if (err is CancellationException) throw err
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    suspend fun startSocial(provider: String): SocialStart {
        val response = try {
            // The provider is put into the path exactly as given.
            client.post("api/auth/oauth/$provider/start")
        } catch (err: IOException) {
            throw PairOfflineError(err)
        }
        if (!response.status.isSuccess()) {
            val err = errorDetail(response)
            throw PairApiError(
                response.status.value,
                err?.get("code")?.jsonPrimitive?.contentOrNull,
                err,
            )
        }
        // A Unit result needs no body to be read
        @Suppress("CAST_NEVER_SUCCEEDS")
        if (SocialStart::class == Unit::class) return Unit as SocialStart
        // Any decode failure other than I/O becomes "unexpected_response" with the HTTP status
        // kept.
        return try {
            response.body<SocialStart>()
        } catch (err: IOException) {
            throw PairOfflineError(err)
        } catch (err: Exception) {
            if (err is CancellationException) throw err
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    /*
     * Calls two account endpoints through the given Ktor client and sorts every failure into one of
     * two error types. Both calls follow the same three steps: send, then check the status, then
     * decode the body. A transport IOException in any step becomes PairOfflineError. A non-2xx status
     * or an unreadable body becomes PairApiError.
     */
    /**
     * Returns nothing on success but still decodes the body as JSON, so a 2xx reply that is not
     * JSON ends as "unexpected_response".
     */
    suspend fun verifySocial(provider: String, challengeId: String, token: String) {
        // Transport failures while sending mean the server could not be reached.
        val response = try {
            client.post("api/auth/oauth/verify") {
                jsonBody(SocialVerifyRequest(provider, challengeId, token))
            }
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            // For example, a 404 whose detail holds "code":"not_found" gives PairApiError(404,
            // "not_found", detail); with no detail or no code field the code is null.
            throw PairApiError(
                response.status.value,
                detail?.get("code")?.jsonPrimitive?.contentOrNull,
                detail,
            )
        }
        try {
            response.body<JsonElement>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any body that cannot be read as the expected type.
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    suspend fun me(): AccountMe {
        // Transport failures while sending mean the server could not be reached.
        val response = try {
            client.get("api/auth/me")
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
        try {
            // A 2xx body that does not match AccountMe fails here and is reported with its real
            // status and code "unexpected_response".
            return response.body<AccountMe>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any body that cannot be read as the expected type.
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    /*
     * Both calls use relative paths on the shared Ktor client, so that client must supply the base
     * URL. Failures go one of two ways: a transport IOException becomes PairOfflineError, and a
     * non-2xx status becomes PairApiError.
     */
    // Holds the logout and accountPairs requests and turns failed responses into API or offline errors.
    suspend fun logout() {
        val response = try {
            client.post("api/auth/logout")
        } catch (error: IOException) {
            throw PairOfflineError(error)
        }

        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            // The error code is null when there is no detail, when it has no "code" key, or when
            // that key is JSON null.
            throw PairApiError(response.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
    }

    suspend fun accountPairs(): AccountPairs {
        val response = try {
            client.get("api/product/account/pairs")
        } catch (error: IOException) {
            throw PairOfflineError(error)
        }

        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            throw PairApiError(response.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }

        return try {
            // The JSON is decoded into AccountPairs only after the status check, so an error body
            // never reaches this decoder.
            response.body()
        } catch (error: IOException) {
            throw PairOfflineError(error)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // Any other decoding failure keeps the successful status, such as 200, but gets the
            // "unexpected_response" code and no detail.
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    /*
     * Wraps two product endpoints of the injected HttpClient and returns either a parsed result or one
     * of two error types. Both methods follow the same sequence: send the request, turn an IOException
     * into PairOfflineError, turn a non-2xx status into PairApiError, then decode the body.
     */
    /**
     * POST `api/product/recover` для пары; возвращает JSON ответа сервера.
     * Сетевые ошибки — `PairOfflineError`, неуспешный статус или нечитаемое тело — `PairApiError`.
     */
    suspend fun openPair(pairId: String): JsonElement {
        val resp = try {
            client.preparePost("api/product/recover") {
                jsonBody(RecoverRequest(pairId))
            }.execute()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        // Any status outside 200..299, such as 404, takes this branch. The error code is null when
        // errorDetail gives null or has no "code" entry.
        if (!resp.status.isSuccess()) {
            val detail = errorDetail(resp)
            throw PairApiError(resp.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
        return try {
            resp.call.body<JsonElement>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any other decoding failure is reported with the fixed code "unexpected_response" and
            // no detail.
            throw PairApiError(resp.status.value, "unexpected_response", null)
        }
    }

    /**
     * GET `api/product/pairs/{pairId}`; возвращает состояние пары.
     * Ошибки — как в [openPair].
     */
    suspend fun pairState(pairId: String): PairState {
        val resp = try {
            client.get("api/product/pairs/$pairId")
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!resp.status.isSuccess()) {
            val detail = errorDetail(resp)
            throw PairApiError(resp.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
        return try {
            // Failures here are handled exactly as in openPair, with PairState as the decoding
            // target.
            resp.call.body<PairState>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw PairApiError(resp.status.value, "unexpected_response", null)
        }
    }

    /*
     * Wraps two product endpoints on a shared HttpClient and turns failures into two error kinds. A
     * transport IOException, whether it happens while sending or while reading the body, becomes
     * PairOfflineError. A non-2xx status or an unreadable body becomes PairApiError carrying the HTTP
     * status. Both methods follow the same order: send, check the status, then decode.
     */
    suspend fun catalog(): Catalog {
        val response = try {
            client.get("api/product/catalog")
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            // The error code is the detail's "code" field when it is a JSON primitive, and null
            // otherwise.
            throw PairApiError(response.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
        return try {
            response.body<Catalog>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A body that cannot be read as the expected type
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    suspend fun rename(pairId: String, displayName: String) {
        val response = try {
            client.put("api/product/pairs/$pairId/profile") {
                jsonBody(DisplayNameRequest(displayName))
            }
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            throw PairApiError(response.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
        // Decoding still runs, so a malformed success body raises PairApiError rather than passing
        // silently.
        try {
            // The response body is read but not used
            response.body<JsonElement>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A body that cannot be read as JSON
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    /*
     * Sends pairing consent requests to two product endpoints through a Ktor HttpClient and turns each
     * response into a PairCreated result or a typed error. Both methods take the same path: post the
     * JSON body, check the status, then decode the body. Callers therefore only ever see PairCreated,
     * PairOfflineError or PairApiError.
     */
    /**
     * Posts the consent request to create a pair. Network failures become
     * [PairOfflineError], error statuses and undecodable bodies [PairApiError].
     */
    suspend fun createPair(body: PairConsentRequest): PairCreated {
        val response = try {
            client.post {
                url("api/product/pairs")
                jsonBody(body)
            }
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val d = errorDetail(response)
            // The error code is read from the detail's "code" field. It is null when no detail was
            // read or the field is absent.
            throw PairApiError(response.status.value, d?.get("code")?.jsonPrimitive?.contentOrNull, d)
        }
        if (PairCreated::class == Unit::class) {
            return Unit as PairCreated
        }
        return try {
            response.body<PairCreated>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            // Cancellation is rethrown unchanged so the catch-all below cannot turn a cancelled
            // coroutine into an API error.
            throw e
        } catch (e: Exception) {
            // Any other decoding failure gets the fixed code unexpected_response and no detail,
            // while keeping the successful status value.
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    /**
     * Posts the consent request to join a pair. Network failures become
     * [PairOfflineError], error statuses and undecodable bodies [PairApiError].
     */
    suspend fun joinPair(body: PairConsentRequest): PairCreated {
        // The flow is identical to createPair; only the endpoint path differs.
        val response = try {
            client.post {
                url("api/product/pairs/join")
                jsonBody(body)
            }
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val d = errorDetail(response)
            throw PairApiError(response.status.value, d?.get("code")?.jsonPrimitive?.contentOrNull, d)
        }
        if (PairCreated::class == Unit::class) {
            return Unit as PairCreated
        }
        return try {
            response.body<PairCreated>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    /*
     * Wraps a Ktor client to fetch an invite preview and a pair's daily "today" data, turning failures
     * into two error types. Both calls follow the same steps: a network IOException becomes
     * PairOfflineError, a non-success status becomes PairApiError with the status and the detail's
     * "code" field, and a body that cannot be decoded becomes PairApiError with code
     * "unexpected_response".
     */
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

    /*
     * Reads and saves one game's state for a pair over HTTP and turns failures into two error types.
     * Both methods take the same path: send the request, turn an IOException into PairOfflineError,
     * turn a non-success status into PairApiError, then decode the body as PairGame. Cancellation is
     * rethrown untouched so that coroutine cancellation still propagates.
     */
    /** Read one game's state for a pair. */
    suspend fun game(pairId: String, kind: String): PairGame {
        val response = try {
            client.get("api/product/pairs/$pairId/games/$kind")
        } catch (e: IOException) {
            // A transport failure is reported as offline, not as an API error, so callers can tell
            // the two apart.
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val details = errorDetail(response)
            // The error code is the "code" string from the error details, or null when there are
            // no details or the value is JSON null.
            throw PairApiError(response.status.value, details?.get("code")?.jsonPrimitive?.contentOrNull, details)
        }
        if (PairGame::class == Unit::class) {
            return Unit as PairGame
        }
        // A body that cannot be read as a game is reported as an unexpected response.
        return try {
            response.body<PairGame>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    /** Save one game's state; [baseVersion] is sent along with the new state. */
    suspend fun putGame(pairId: String, kind: String, state: JsonElement, baseVersion: Int): PairGame {
        val response = try {
            client.put("api/product/pairs/$pairId/games/$kind") {
                // The new state and the caller's baseVersion are sent together as one
                // PairGameWrite body.
                jsonBody(PairGameWrite(state = state, baseVersion = baseVersion))
            }
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val details = errorDetail(response)
            // This is the same error mapping as in game, so both calls report failures the same
            // way.
            throw PairApiError(response.status.value, details?.get("code")?.jsonPrimitive?.contentOrNull, details)
        }
        if (PairGame::class == Unit::class) {
            return Unit as PairGame
        }
        // A body that cannot be read as a game is reported as an unexpected response.
        return try {
            response.body<PairGame>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    /*
     * Wraps two pair HTTP calls, resetting a game and submitting today's daily answer, and maps their
     * failures onto two error types. Both calls take the same path: send the request, turn an
     * IOException into PairOfflineError, check the status, then decode the typed body. On a
     * non-success status, the error detail's code becomes the code of a PairApiError. gameFrom lets a
     * caller recover a game state carried inside such an error's detail.
     */
    /** Resets the pair's game of the given kind and returns the resulting game state. */
    suspend fun resetGame(pairId: String, kind: String): PairGame {
        val response =
            try {
                client.delete("api/product/pairs/$pairId/games/$kind")
            } catch (error: IOException) {
                throw PairOfflineError(error)
            }
        // The status is checked before decoding, so an error body is never parsed as PairGame.
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            throw PairApiError(
                response.status.value,
                detail?.get("code")?.jsonPrimitive?.contentOrNull,
                detail,
            )
        }
        return try {
            response.body<PairGame>()
        } catch (error: IOException) {
            throw PairOfflineError(error)
        } catch (error: Exception) {
            // Cancellation is rethrown so that stopping the coroutine is not reported as a
            // malformed response.
            if (error is CancellationException) throw error
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    /** Decodes the `game` carried in an API error's detail, or null when it is
     *  absent or cannot be decoded. */
    fun gameFrom(error: PairApiError): PairGame? =
        error.detail?.get("game")?.let {
            // runCatching turns a detail that doesn't match PairGame into null instead of an
            // exception.
            runCatching { json.decodeFromJsonElement(PairGame.serializer(), it) }.getOrNull()
        }

    suspend fun answerToday(pairId: String, value: JsonPrimitive): DailyDay {
        val response =
            try {
                client.put("api/product/pairs/$pairId/daily/today/answer") {
                    jsonBody(AnswerRequest(value = value))
                }
            } catch (error: IOException) {
                throw PairOfflineError(error)
            }
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            throw PairApiError(
                response.status.value,
                detail?.get("code")?.jsonPrimitive?.contentOrNull,
                detail,
            )
        }
        // Decoding follows the same order as resetGame: offline first, then cancellation, then any
        // other failure as unexpected_response.
        return try {
            response.body<DailyDay>()
        } catch (error: IOException) {
            throw PairOfflineError(error)
        } catch (error: Exception) {
            if (error is CancellationException) throw error
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    /*
     * Wraps two pair endpoints in suspending calls that turn transport and HTTP failures into the
     * app's own errors. Each call runs the same three steps: send the request, reject a non-success
     * status, then decode the body. I/O failures during sending or decoding become PairOfflineError. A
     * non-success status becomes PairApiError carrying the server's error payload, and a body that
     * fails to decode becomes PairApiError with a fixed code.
     */
    suspend fun reactToday(pairId: String, reaction: String?, note: String?): DailyReaction {
        val response = try {
            client.put("api/product/pairs/$pairId/daily/today/reaction") {
                jsonBody(ReactionRequest(reaction, note))
            }
        } catch (error: IOException) {
            // Only I/O failures count as offline here, and the cause is kept for diagnosis. Other
            // exceptions from the client pass through unchanged.
            throw PairOfflineError(error)
        }
        if (!response.status.isSuccess()) {
            val payload = errorDetail(response)
            throw PairApiError(
                status = response.status.value,
                code = payload?.get("code")?.jsonPrimitive?.contentOrNull,
                detail = payload,
            )
        }
        return try {
            response.body<DailyReaction>()
        } catch (error: IOException) {
            throw PairOfflineError(error)
        } catch (error: CancellationException) {
            // Rethrown ahead of the general Exception catch, so coroutine cancellation propagates
            // instead of becoming an "unexpected_response" error.
            throw error
        } catch (error: Exception) {
            // A decode failure keeps the success status, for example 200, so callers can tell a
            // malformed reply from a failed one.
            throw PairApiError(
                status = response.status.value,
                code = "unexpected_response",
                detail = null,
            )
        }
    }

    suspend fun decks(pairId: String): DeckCatalog {
        val response = try {
            client.get("api/product/pairs/$pairId/decks")
        } catch (error: IOException) {
            throw PairOfflineError(error)
        }
        if (!response.status.isSuccess()) {
            val payload = errorDetail(response)
            throw PairApiError(
                status = response.status.value,
                code = payload?.get("code")?.jsonPrimitive?.contentOrNull,
                detail = payload,
            )
        }
        return try {
            response.body<DeckCatalog>()
        } catch (error: IOException) {
            throw PairOfflineError(error)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            throw PairApiError(
                status = response.status.value,
                code = "unexpected_response",
                detail = null,
            )
        }
    }

    /*
     * Wraps two HTTP calls for one deck of a pair, fetching its content and storing a playback
     * position, and maps every outcome to one of two error types. Both calls run the same three
     * stages: execute the request, reject a non-2xx status using the code field of the parsed error
     * detail, then decode the body. An IOException during either network stage becomes
     * PairOfflineError, while a bad status or a body that fails to decode becomes PairApiError.
     */
    /**
     * Loads the content of one deck of a pair. Transport failures surface as
     * [PairOfflineError]; a non-2xx status or an unreadable body as [PairApiError].
     */
    suspend fun deck(pairId: String, deckId: String): DeckContent {
        val response = try {
            client.prepareRequest { url("api/product/pairs/$pairId/decks/$deckId"); method = HttpMethod.Get }.execute()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            // A null detail leaves the code null too; for example, a 404 whose detail is
            // {"code":"gone"} gives PairApiError(404, "gone", detail).
            throw PairApiError(response.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
        return try {
            response.body<DeckContent>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            // Rethrown before the generic catch so that coroutine cancellation is not reported as
            // an unexpected_response error.
            throw e
        } catch (e: Exception) {
            // The cause is dropped, and the status here is always 2xx because non-2xx replies
            // already threw above.
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    /** Persists the playback position on the server (PUT). */
    suspend fun saveDeckPosition(pairId: String, deckId: String, position: Int) {
        val response = try {
            client.prepareRequest {
                method = HttpMethod.Put
                url("api/product/pairs/$pairId/decks/$deckId/position")
                jsonBody(PositionRequest(position))
                method = HttpMethod.Put
            }.execute()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            throw PairApiError(response.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
        // The reply is only decoded to make sure it is valid JSON; its value is not used.
        try {
            response.body<JsonElement>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    /*
     * Wraps an HTTP client for a pair's favorite-cards deck, reading the card list and adding or
     * removing one card. Both calls turn a transport IOException into PairOfflineError and a non-2xx
     * status into PairApiError, which carries the status, the error body's code field if any, and the
     * body.
     */
    /** GET api/product/pairs/{id}/decks/favorites/cards.
     *  Неуспешный статус → PairApiError; offline → PairOfflineError;
     *  неразбираемое тело → PairApiError с кодом unexpected_response. */
    suspend fun favoriteCards(pairId: String): FavoriteCards {
        val response = try {
            client.get("api/product/pairs/$pairId/decks/favorites/cards")
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            throw PairApiError(response.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
        // Decoding happens only after the status check. Catch order matters: IOException and
        // CancellationException are matched before Exception, so a dropped connection stays an
        // offline error and coroutine cancellation propagates instead of becoming
        // unexpected_response.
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

    /** PUT (on = true) / DELETE (on = false) api/product/pairs/{id}/decks/favorites/{cardId}.
     *  Неуспешный статус → PairApiError; offline → PairOfflineError. */
    suspend fun setFavorite(pairId: String, cardId: String, on: Boolean) {
        val response = try {
            client.request("api/product/pairs/$pairId/decks/favorites/$cardId") {
                // One URL serves both actions. For example, on = false sends DELETE, and any 2xx
                // status returns without reading the body.
                method = if (on) HttpMethod.Put else HttpMethod.Delete
            }
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            throw PairApiError(response.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
    }

    /*
     * Exposes two pair endpoints as typed results, turning transport failures into PairOfflineError
     * and non-success statuses or unreadable bodies into PairApiError.
     */
    suspend fun sendThought(pairId: String): ThoughtSent {
        // Only an IOException from sending is mapped to offline; any other exception, including
        // cancellation, propagates unchanged.
        val response = try {
            client.post("api/product/pairs/$pairId/daily/thoughts")
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            // The error code is the detail's "code" entry as text, or null when the detail or that
            // entry is missing; the numeric status is kept either way.
            throw PairApiError(response.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
        return try {
            response.body<ThoughtSent>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            // Rethrown before the generic catch so that coroutine cancellation is not reported as
            // an API error.
            throw e
        } catch (e: Exception) {
            // Any other decoding failure becomes "unexpected_response", carrying the successful
            // status and no detail.
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    /** The pair's daily archive. */
    suspend fun dailyArchive(pairId: String): DailyArchive {
        // Uses the same error mapping as sendThought, but issues a GET and decodes a DailyArchive.
        val response = try {
            client.get("api/product/pairs/$pairId/daily/archive")
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            throw PairApiError(response.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
        return try {
            response.body<DailyArchive>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    /*
     * Wraps two pair-scoped HTTP calls on the given client and maps failures to two error kinds. An
     * IOException while sending or reading becomes PairOfflineError. A non-success status becomes
     * PairApiError, carrying the status, a "code" string and the detail from errorDetail.
     */
    /**
     * Returns on any 2xx status without reading the response body.
     */
    suspend fun markThoughtsSeen(pairId: String) {
        val response = try {
            client.post("api/product/pairs/$pairId/daily/thoughts/seen")
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            // The code is null when detail is null, has no "code" entry, or that entry is JSON
            // null.
            throw PairApiError(response.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
    }

    suspend fun detailedQuestionnaire(pairId: String): DetailedQuestionnaire {
        val response = try {
            client.get("api/product/pairs/$pairId/detailed-questionnaire")
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            throw PairApiError(response.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
        // The status is already a success here, so a decode failure yields PairApiError with a 2xx
        // value, such as 200 with "unexpected_response".
        return try {
            response.body<DetailedQuestionnaire>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // The body could not be read as the expected type
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    /*
     * Sends two pair-setting requests, a PUT for sensitive consent and a POST for sharing pause, and
     * maps every outcome to either normal return or an exception. Both methods take the same path:
     * sending, checking the status, then reading the body. A 2xx body is parsed as JSON only to
     * validate it, and the parsed value is discarded. A CancellationException is rethrown unchanged so
     * that cancellation is not reported as a bad response.
     */
    // Pair API client: failed responses become PairApiError, network failures PairOfflineError.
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
            val detail = errorDetail(resp)
            // The error code is null when errorDetail gives no body, the detail has no code key, or
            // that key holds JSON null.
            throw PairApiError(resp.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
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
            val detail = errorDetail(resp)
            throw PairApiError(resp.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
        // A success body that is not valid JSON is reported as unexpected_response.
        try { resp.body<JsonElement>() } catch (e: IOException) { throw PairOfflineError(e) }
        catch (e: CancellationException) { throw e }
        catch (e: Exception) { throw PairApiError(resp.status.value, "unexpected_response", null) }
    }

    /*
     * Deletes the user's account or a single pair through authenticated DELETE calls, each with a
     * fixed confirmation header. Both methods map transport failures to PairOfflineError and non-2xx
     * statuses to PairApiError, and carry on the server's error detail. They share one client and need
     * no call order.
     */
    /**
     * Sends the account-and-pairs confirmation value and returns normally on any 2xx status.
     */
    suspend fun deleteAccount() {
        val response = try {
            client.delete("api/product/account") {
                header("X-Pair-Confirm-Delete", "delete-account-and-pairs")
            }
        } catch (error: IOException) {
            // Wrapping the cause lets callers tell a lost connection apart from a server
            // rejection.
            throw PairOfflineError(error)
        }
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            // For example, a 409 whose detail holds code "x" becomes PairApiError(409, "x",
            // detail); a missing detail or code gives a null code.
            throw PairApiError(response.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
        // A Unit result needs no body to be read.
        if (Unit::class == Unit::class) return
        try {
            response.body<Unit>()
        } catch (error: IOException) {
            throw PairOfflineError(error)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    suspend fun deletePair(pairId: String) {
        val response = try {
            // pairId goes into the path as given, without encoding.
            client.delete("api/product/pairs/$pairId") {
                // This value differs from the account one, so each endpoint gets its own
                // confirmation.
                header("X-Pair-Confirm-Delete", "delete-pair-and-derived-results")
            }
        } catch (error: IOException) {
            throw PairOfflineError(error)
        }
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            throw PairApiError(response.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
        // A Unit result needs no body to be read.
        if (Unit::class == Unit::class) return
        try {
            response.body<Unit>()
        } catch (error: IOException) {
            throw PairOfflineError(error)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    /*
     * Calls two pair endpoints through the given Ktor client and turns every outcome into a result or
     * one of two error types. Both methods go in the same order: they send the request, turn an
     * IOException into PairOfflineError, turn a non-success status into PairApiError with the "code"
     * from errorDetail, and then parse the body.
     */
    /** GET /api/product/pairs/{id}/map?background=... */
    suspend fun map(pairId: String, background: Boolean): MapResponse {
        val resp = try {
            // When background is false, no query parameter is sent at all.
            client.get(
                "api/product/pairs/$pairId/map" +
                    if (background) "?background=true" else ""
            )
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!resp.status.isSuccess()) {
            val detail = errorDetail(resp)
            // The code is null when errorDetail gives null or has no "code" entry.
            throw PairApiError(resp.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
        try {
            return resp.body<MapResponse>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            // Тело не разобралось как ожидаемый ответ.
            throw PairApiError(resp.status.value, "unexpected_response", null)
        }
    }

    /**
     * PUT /api/product/pairs/{id}/word-sharing -- передаёт флаг согласия `consent`.
     */
    suspend fun wordSharing(pairId: String, consent: Boolean) {
        val resp = try {
            client.put("api/product/pairs/$pairId/word-sharing") {
                jsonBody(ConsentFlag(consent))
            }
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!resp.status.isSuccess()) {
            val detail = errorDetail(resp)
            throw PairApiError(resp.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
        try {
            // The parsed value is thrown away, so a success response whose body isn't JSON still
            // fails.
            resp.body<JsonElement>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            throw PairApiError(resp.status.value, "unexpected_response", null)
        }
    }

    /*
     * Reads and saves a pair's mood over HTTP, sending each call through one inline helper that turns
     * the response into a typed result or throws PairOfflineError or PairApiError.
     */
    /** Pair mood overview. */
    suspend fun mood(pairId: String): MoodOverview = call { client.get("api/product/pairs/$pairId/mood") }

    /**
     * Saves the pair's mood and returns the refreshed overview.
     */
    suspend fun saveMood(pairId: String, body: MoodRequest): MoodOverview =
        call { client.put("api/product/pairs/$pairId/mood") { method = HttpMethod.Put; jsonBody(body) } }

    /*
     * Wraps an HttpClient to call the pair mood endpoints and turn their responses into MoodOverview
     * values or typed errors. Each public method builds a request and runs it through call, which maps
     * transport IOExceptions to PairOfflineError and non-success statuses to PairApiError, then decodes
     * the body.
     */
    /**
     * Sends a DELETE to the pair's mood path, with pairId inserted as given, and returns the
     * resulting overview.
     */
    suspend fun removeMood(pairId: String): MoodOverview = call {
        val path = "api/product/pairs/$pairId/mood"
        val builder = HttpRequestBuilder()
        builder.method = HttpMethod.Delete
        builder.url(path)
        builder.method = HttpMethod.Delete
        HttpStatement(builder, client).execute()
    }

    suspend fun moodShare(pairId: String, share: Boolean): MoodOverview = call {
        val path = "api/product/pairs/$pairId/mood/share"
        val builder = HttpRequestBuilder()
        builder.method = HttpMethod.Put
        builder.url(path)
        // The share flag is sent as a JSON MoodShareRequest body on a PUT.
        builder.jsonBody(MoodShareRequest(share = share))
        builder.method = HttpMethod.Put
        HttpStatement(builder, client).execute()
    }

    /*
     * Fetches a pair's together-access and onboarding state with HTTP GET, both methods following the
     * same steps: send the request, decode a 2xx body into the result type, or else read the error
     * detail and throw. The methods share only the injected client and keep no state, so they may be
     * called in any order.
     */
    // Requests for a pair's resources: network failures become PairOfflineError,
    // error responses and unreadable bodies become PairApiError.
    suspend fun together(pairId: String): TogetherAccess {
        // Only an IOException from sending is wrapped; any other exception, cancellation included,
        // propagates unchanged.
        val response = try {
            client.get("api/product/pairs/$pairId/together")
        } catch (error: IOException) {
            throw PairOfflineError(error)
        }
        if (response.status.isSuccess()) {
            // Cancellation is rethrown before the generic catch so a cancelled coroutine is never
            // reported as an unexpected_response API error.
            try { return response.body<TogetherAccess>() }
            catch (e: IOException) { throw PairOfflineError(e) }
            catch (e: CancellationException) { throw e }
            catch (e: Exception) { throw PairApiError(response.status.value, "unexpected_response", null) }
        }

        val body = errorDetail(response)
        // For a 404 whose detail holds "code": "x", this throws PairApiError(404, "x", detail);
        // when the detail is null, both code and body are null.
        throw PairApiError(response.status.value, body?.get("code")?.jsonPrimitive?.contentOrNull, body)
    }

    suspend fun onboarding(pairId: String): OnboardingState {
        val response = try {
            client.get("api/product/pairs/$pairId/onboarding")
        } catch (error: IOException) {
            throw PairOfflineError(error)
        }
        // Same decode-and-map steps as in together, with OnboardingState as the body type.
        if (response.status.isSuccess()) {
            try { return response.body<OnboardingState>() }
            catch (e: IOException) { throw PairOfflineError(e) }
            catch (e: CancellationException) { throw e }
            catch (e: Exception) { throw PairApiError(response.status.value, "unexpected_response", null) }
        }

        val detail = errorDetail(response)
        throw PairApiError(response.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
    }

    /*
     * Sends the two onboarding steps of a pair as JSON PUT requests and returns the OnboardingState
     * the server answers with. Both methods share one path: a transport IOException becomes
     * PairOfflineError, a non-2xx status becomes PairApiError with the status, an error code and the
     * error detail, and a success body is decoded into OnboardingState.
     *
     * Onboarding calls: send the onboarding "me" and "pair" steps and read back the
     * resulting onboarding state. I/O failures become [PairOfflineError], non-success
     * responses and unreadable bodies become [PairApiError].
     */
    suspend fun onboardingMe(pairId: String, body: OnboardingMeRequest): OnboardingState {
        val response = try {
            client.put("api/product/pairs/$pairId/onboarding/me") {
                jsonBody(body)
            }
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        // Any status outside 200..299, such as 409, becomes PairApiError(409, code, detail), where
        // code is the content of the detail's code field, or null when there is no detail or no
        // code.
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            throw PairApiError(
                response.status.value,
                detail?.get("code")?.jsonPrimitive?.contentOrNull,
                detail
            )
        }
        return try {
            response.body<OnboardingState>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            // This is caught before the generic Exception branch so that coroutine cancellation
            // keeps propagating instead of being reported as unexpected_response.
            throw e
        } catch (e: Exception) {
            // A body that cannot be read as the expected type
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    /**
     * This follows the same flow as onboardingMe, with the path ending in pair, so any change to
     * the error mapping has to be made in both methods.
     */
    suspend fun onboardingPair(pairId: String, body: OnboardingPairRequest): OnboardingState {
        val response = try {
            client.put("api/product/pairs/$pairId/onboarding/pair") {
                jsonBody(body)
            }
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            throw PairApiError(
                response.status.value,
                detail?.get("code")?.jsonPrimitive?.contentOrNull,
                detail
            )
        }
        return try {
            response.body<OnboardingState>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A body that cannot be read as the expected type
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    /*
     * Sends two onboarding updates for a pair as HTTP PUTs and decodes each reply into an
     * OnboardingState. Both methods map failures the same way: an IOException while sending or reading
     * becomes PairOfflineError, and a non-2xx status becomes PairApiError carrying the status and the
     * "code" field from errorDetail. A body that fails to decode becomes PairApiError with
     * "unexpected_response".
     */
    /** PUT `api/product/pairs/{pairId}/onboarding/mailing` with the mailing choice and method;
     * returns the updated onboarding state. */
    suspend fun onboardingMailing(pairId: String, choice: String, method: String = "onboarding"): OnboardingState {
        // Transport failures while sending the request count as being offline.
        val response = try {
            client.put("api/product/pairs/$pairId/onboarding/mailing") {
                jsonBody(OnboardingMailingRequest(choice, method))
            }
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        // For a non-2xx reply, the code is null when errorDetail returns null or the "code" value
        // is JSON null.
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            throw PairApiError(response.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
        // Catch order matters: cancellation is rethrown before the generic Exception catch, so
        // coroutine cancellation is never reported as an API error. The 2xx status is kept in the
        // "unexpected_response" error.
        return try { response.call.body<OnboardingState>() }
            catch (e: IOException) { throw PairOfflineError(e) }
            catch (e: CancellationException) { throw e }
            catch (e: Exception) { throw PairApiError(response.status.value, "unexpected_response", null) }
    }

    /** Uploads the photo as raw JPEG bytes in the request body (not multipart); returns the
     * updated onboarding state. */
    suspend fun uploadPhoto(pairId: String, jpeg: ByteArray): OnboardingState {
        // Transport failures while sending the request count as being offline.
        val response = try {
            client.put("api/product/pairs/$pairId/onboarding/photo") {
                // The content type is set by hand because the body is raw bytes rather than JSON
                // sent through jsonBody.
                contentType(ContentType.Image.JPEG)
                setBody(jpeg)
            }
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        // The error mapping matches onboardingMailing.
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            throw PairApiError(response.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
        return try { response.call.body<OnboardingState>() }
            catch (e: IOException) { throw PairOfflineError(e) }
            catch (e: CancellationException) { throw e }
            catch (e: Exception) { throw PairApiError(response.status.value, "unexpected_response", null) }
    }

    /*
     * Calls two onboarding-photo endpoints for a pair through a shared Ktor HttpClient. Both methods
     * follow the same order: send the request, turn a transport IOException into PairOfflineError,
     * turn a non-2xx status into PairApiError carrying errorDetail's JSON, then decode the body. While
     * decoding, cancellation is passed through unchanged and any other failure becomes
     * unexpected_response.
     */
    suspend fun deletePhoto(pairId: String): OnboardingState = run {
        val response = try {
            client.delete("api/product/pairs/$pairId/onboarding/photo")
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val d = errorDetail(response)
            // The error code is the body's "code" field when it is a JSON primitive, otherwise
            // null; the whole detail object is attached either way.
            throw PairApiError(response.status.value, d?.get("code")?.jsonPrimitive?.contentOrNull, d)
        }
        // A body that cannot be read as the expected type counts as an unexpected response.
        try {
            response.body<OnboardingState>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            // This sits before the generic Exception catch so coroutine cancellation is not
            // reported as an API error.
            throw e
        } catch (e: Exception) {
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    /** Downloads the onboarding photo of one member of the pair. */
    suspend fun photo(pairId: String, memberId: String): ByteArray = run {
        val response = try {
            // Errors are mapped the same way as in deletePhoto, but the body is read as raw bytes.
            client.get("api/product/pairs/$pairId/onboarding/photo/$memberId")
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val d = errorDetail(response)
            throw PairApiError(response.status.value, d?.get("code")?.jsonPrimitive?.contentOrNull, d)
        }
        try {
            response.body<ByteArray>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    /*
     * Sends the pair's together-feature requests, trial start and promo code activation, over a shared
     * HttpClient and returns the decoded TogetherAccess. Both methods follow the same order: send the
     * request, turn IOException into PairOfflineError, turn any non-2xx status into PairApiError built
     * from the error body, then decode the success body.
     */
    // --- together ---
    /**
     * Запрос Together-триала.
     * 2xx -> [TogetherAccess]. Сетевая ошибка -> [PairOfflineError]. Любой не-2xx -> [PairApiError].
     */
    suspend fun startTogetherTrial(pairId: String): TogetherAccess {
        // Only transport failures while sending are caught here; a non-2xx reply returns normally
        // and is checked below.
        val response = try {
            client.post("api/product/pairs/$pairId/together/trial") {
                jsonBody(TogetherTrialRequest(true))
            }
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            // For example, a 404 reply whose JSON has "code": "not_found" yields PairApiError(404,
            // "not_found", detail); when detail is null or lacks "code", errorCode is null.
            val detail: JsonObject? = errorDetail(response)
            throw PairApiError(
                status = response.status.value,
                code = detail?.get("code")?.jsonPrimitive?.contentOrNull,
                detail = detail,
            )
        }
        // Decoding has its own try, so a malformed 2xx body becomes PairApiError with
        // "unexpected_response", while read failures stay offline errors.
        return try {
            response.body<TogetherAccess>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw PairApiError(status = response.status.value, code = "unexpected_response", detail = null)
        }
    }

    /**
     * Активация промокода.
     * 2xx -> [TogetherAccess]. Сетевая ошибка -> [PairOfflineError]. Любой не-2xx -> [PairApiError].
     */
    suspend fun applyPromo(pairId: String, code: String): TogetherAccess {
        // Same flow as startTogetherTrial; only the path and request body differ.
        val response = try {
            client.post("api/product/pairs/$pairId/together/promo") {
                jsonBody(TogetherPromoRequest(code = code))
            }
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val detail: JsonObject? = errorDetail(response)
            throw PairApiError(
                status = response.status.value,
                code = detail?.get("code")?.jsonPrimitive?.contentOrNull,
                detail = detail,
            )
        }
        return try {
            response.body<TogetherAccess>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw PairApiError(status = response.status.value, code = "unexpected_response", detail = null)
        }
    }

    /*
     * Sends JSON POST requests for a price quote and an order through the shared call helper, which
     * turns network failures into PairOfflineError and non-success statuses into PairApiError carrying
     * the server's error code, and decodes successful replies into the caller's expected type.
     */
    suspend fun quote(pairId: String, sku: String): Quote =
        call { client.post("api/product/quotes") { jsonBody(QuoteRequest(pairId = pairId, sku = sku)) } }

    suspend fun createOrder(body: OrderRequest): Order =
        call { client.post("api/product/orders") { jsonBody(body) } }

    /*
     * Fetches an order or triggers a test completion through the shared HttpClient, and maps every
     * failure to one of two errors. Transport IOExceptions become PairOfflineError. Non-2xx statuses
     * become PairApiError with the status, the optional "code" string from the error body, and that
     * body. A success body that cannot be decoded as Order becomes PairApiError "unexpected_response".
     */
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

    /*
     * Wraps HTTP calls for a pair's date ideas, turning I/O failures into PairOfflineError and non-2xx
     * statuses into PairApiError. Both calls check the status first, and only the overview decodes a
     * body.
     */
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

    /*
     * Posts date invites and invite answers for a pair as JSON and maps each outcome to a
     * DatesOverview or a typed error. Both methods share one path: transport IOExceptions become
     * PairOfflineError, non-success statuses become PairApiError, and a successful body is decoded as
     * DatesOverview.
     */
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

    /*
     * Adds and removes dates on a pair through HTTP and returns the DatesOverview the server sends
     * back. Both methods run the same steps: build and execute the request, turn a non-success status
     * into an error, then decode the body.
     */
    // Date add and remove calls: transport failures become PairOfflineError, non-success answers
    // become PairApiError carrying the server's "code", and undecodable bodies become "unexpected_response".
    /**
     * Posts the request body to the pair's dates path. A success status returns the decoded
     * overview.
     */
    suspend fun addPairDate(pairId: String, body: PairDateRequest): DatesOverview {
        val response: HttpResponse = try {
            HttpStatement(HttpRequestBuilder().apply {
                method = HttpMethod.Post; url("api/product/pairs/$pairId/dates/pair-dates"); jsonBody(body); this.method = HttpMethod.Post
            }, client).execute()
        } catch (e: IOException) {
            // Only an IOException while sending or receiving becomes an offline error. Other
            // exceptions from execute() propagate unchanged.
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            // For example, a 409 response whose detail holds "code":"taken" throws
            // PairApiError(409, "taken", detail). A missing detail, or a JSON null code, gives a
            // null code.
            throw PairApiError(response.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
        // This returns early only when DatesOverview is Unit. Otherwise the body is decoded.
        if (DatesOverview::class == Unit::class) return Unit as DatesOverview
        return try {
            response.body<DatesOverview>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    /**
     * Same flow as addPairDate, but it sends a DELETE with no body and puts dateId in the path.
     */
    suspend fun removePairDate(pairId: String, dateId: String): DatesOverview {
        val response: HttpResponse = try {
            HttpStatement(HttpRequestBuilder().apply {
                method = HttpMethod.Delete; url("api/product/pairs/$pairId/dates/pair-dates/$dateId"); this.method = HttpMethod.Delete
            }, client).execute()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            throw PairApiError(response.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
        if (DatesOverview::class == Unit::class) return Unit as DatesOverview
        return try {
            response.body<DatesOverview>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    /*
     * Sends the pair date settings update and the features fetch through the shared HttpClient, and
     * both follow the same three steps. An IOException while sending becomes PairOfflineError, and a
     * non-success status becomes PairApiError built from errorDetail. A successful response is read
     * into the method's result type. Neither method keeps any state beyond the client.
     */
    /**
     * Updates the pair's date reminder settings and returns the refreshed
     * [DatesOverview].
     */
    suspend fun dateSettings(pairId: String, remindWeek: Boolean): DatesOverview {
        val response = try {
            client.put {
                method = HttpMethod.Put
                url("api/product/pairs/$pairId/dates/settings")
                jsonBody(DateSettingsRequest(remindWeek))
            }
        } catch (e: IOException) {
            // Only I/O failures while sending are mapped to offline; other exceptions from the
            // client pass through unchanged.
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            // For example, a 409 whose detail holds "code": "busy" gives PairApiError(409, "busy",
            // detail); when errorDetail returns null, both code and detail are null.
            throw PairApiError(
                response.status.value,
                detail?.get("code")?.jsonPrimitive?.contentOrNull,
                detail,
            )
        }
        // Reading the body can still fail after a success status, so it has its own mapping: I/O
        // failures count as offline and anything else as an unexpected response.
        return try {
            response.body<DatesOverview>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            // This must come before the generic Exception catch, so coroutine cancellation
            // propagates instead of turning into PairApiError.
            throw e
        } catch (e: Exception) {
            // A body that cannot be read as the expected type
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    /** Fetches the feature flags for the pair. */
    suspend fun features(pairId: String): FeaturesResponse {
        // This is the same pipeline as dateSettings, but with a GET and no request body.
        val response = try {
            client.get("api/product/pairs/$pairId/features")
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
        return try {
            response.body<FeaturesResponse>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A body that cannot be read as the expected type
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    /*
     * Wraps two HTTP calls on a pair's weeks, a GET that lists them and a POST that starts one, and
     * returns a WeeksOverview or throws. Both take the same path: a transport IOException becomes
     * PairOfflineError, a non-success status becomes PairApiError with the status, an optional code
     * and the error detail, and an undecodable body becomes PairApiError with code
     * "unexpected_response". The shared HttpClient is the only state.
     */
    // Week-listing and week-start calls.
    suspend fun weeks(pairId: String): WeeksOverview {
        val response = try {
            client.get("api/product/pairs/$pairId/weeks")
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val detail: JsonObject? = errorDetail(response)
            // code is null when errorDetail returns null or the detail has no "code" entry; a
            // detail of {"code":"x"} gives "x".
            val code = detail?.get("code")?.jsonPrimitive?.contentOrNull
            throw PairApiError(response.status.value, code, detail)
        }
        return try {
            response.body<WeeksOverview>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            // Cancellation is rethrown unchanged so the catch-all below does not report a
            // cancelled coroutine as an unexpected response; this catch must stay ahead of it.
            throw e
        } catch (_: Exception) {
            // A body that cannot be decoded counts as an unexpected response.
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    suspend fun weekStart(pairId: String, weekId: String): WeeksOverview {
        val response = try {
            // Same failure handling as weeks; a successful start also decodes to a WeeksOverview.
            client.post("api/product/pairs/$pairId/weeks/$weekId/start")
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val detail: JsonObject? = errorDetail(response)
            val code = detail?.get("code")?.jsonPrimitive?.contentOrNull
            throw PairApiError(response.status.value, code, detail)
        }
        return try {
            response.body<WeeksOverview>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            // A body that cannot be decoded counts as an unexpected response.
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    /*
     * Both calls run the same sequence: send the request, map transport IOExceptions to
     * PairOfflineError, turn any non-2xx status into PairApiError with the status and the error body's
     * "code", then decode the body into the return type.
     */
    // Suspending calls to the pair service; each turns the reply into a typed result or a specific error.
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

    /*
     * Wraps two pair-quiz endpoints on the given HttpClient, and both methods follow the same order:
     * send, check status, decode. Transport IOExceptions become PairOfflineError, non-success statuses
     * become PairApiError with the server's error code, and undecodable bodies become PairApiError
     * tagged "unexpected_response".
     */
    suspend fun quiz(pairId: String): QuizRound {
        val response = try {
            client.get("api/product/pairs/$pairId/quiz")
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            // The code is null when errorDetail yields null or the detail has no "code" entry.
            throw PairApiError(response.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
        // Cancellation is rethrown before the generic catch, so a cancelled coroutine is not reported
        // as an unexpected_response error.
        return try { response.body<QuizRound>() } catch (e: IOException) { throw PairOfflineError(e) } catch (e: CancellationException) { throw e } catch (e: Exception) { throw PairApiError(response.status.value, "unexpected_response", null) }
    }

    suspend fun quizAnswer(pairId: String, round: String, questionId: String, answer: QuizAnswer) {
        val response = try {
            client.put("api/product/pairs/$pairId/quiz/answers/$questionId") {
                // The question id travels in the path, and the round and both answer parts travel in the
                // JSON body.
                jsonBody(QuizAnswerRequest(round, answer.self, answer.guess))
            }
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            throw PairApiError(response.status.value, detail?.get("code")?.jsonPrimitive?.contentOrNull, detail)
        }
        // The body is read only to check that the server sent valid JSON.
        try { response.body<JsonElement>() } catch (e: IOException) { throw PairOfflineError(e) } catch (e: CancellationException) { throw e } catch (e: Exception) { throw PairApiError(response.status.value, "unexpected_response", null) }
    }

    /*
     * Calls the pair endpoints through a wrapped HttpClient. Each public method builds one request and
     * passes it to the shared call helper, which decides whether the response becomes a decoded
     * value of the method's return type or is turned into PairOfflineError or PairApiError.
     */
    /**
     * Sends the round inside QuizSendRequest and decodes the reply as the QuizRound that the
     * helper infers from the return type.
     */
    suspend fun quizSend(pairId: String, round: String): QuizRound = call {
        client.post("api/product/pairs/$pairId/quiz/send") {
            jsonBody(body = QuizSendRequest(round))
        }
    }

    suspend fun talk(pairId: String): TalkResponse = call {
        client.get("api/product/pairs/$pairId/talk")
    }

    /*
     * Sends PUT requests that save a pair's talk topic and talk progress, and maps failures onto two
     * error types. Each method puts a JSON body to a path built from the pair id. An IOException while
     * sending or reading the body becomes PairOfflineError. A non-success status becomes PairApiError,
     * and a body that cannot be decoded becomes PairApiError with code "unexpected_response".
     *
     * HTTP calls to the pair service.
     */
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

    /*
     * Calls two pair endpoints through the shared HttpClient and turns each outcome into either a
     * return value or an exception. Both methods run the same three steps: send the request, reject
     * any non-success status, then decode the body. An IOException at the send or decode step surfaces
     * as PairOfflineError.
     */
    // Turns network failures into PairOfflineError and error responses into PairApiError.
    suspend fun detailedStart(pairId: String) {
        val response = try {
            client.post("api/product/pairs/$pairId/detailed-start")
        } catch (e: IOException) {
            throw PairOfflineError(e)
        }
        if (!response.status.isSuccess()) {
            // The status code is kept, and the "code" field of the error detail becomes the error
            // code, or null when there is no detail or no such field.
            val detail = errorDetail(response)
            throw PairApiError(
                response.status.value,
                detail?.get("code")?.jsonPrimitive?.contentOrNull,
                detail,
            )
        }
        // The body is read only to make sure the server answered with valid JSON.
        try {
            response.body<JsonElement>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // For example, a 200 response with malformed JSON raises PairApiError(200,
            // "unexpected_response", null).
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    suspend fun saveDetailedDraft(pairId: String, body: DraftSaveRequest): DraftSaveResult {
        val response = try {
            client.put("api/product/pairs/$pairId/detailed-draft") {
                jsonBody(body)
            }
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
        return try {
            // A body that cannot be decoded into DraftSaveResult is handled like the malformed
            // JSON case above.
            response.body<DraftSaveResult>()
        } catch (e: IOException) {
            throw PairOfflineError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    /*
     * Sends pair requests through a Ktor client and turns each outcome into a normal return or one of
     * two errors. Both methods take the same path: send, wrap I/O failure as PairOfflineError, map a
     * non-2xx status to PairApiError carrying the "code" read from errorDetail, then parse the body as
     * JSON.
     */
    suspend fun submitDetailed(pairId: String, body: DetailedSubmitRequest) {
        val response = try {
            client.post("api/product/pairs/$pairId/detailed-responses") {
                jsonBody(body)
            }
        } catch (error: IOException) {
            // Only I/O failures are wrapped here; any other exception from the send passes through
            // unchanged.
            throw PairOfflineError(error)
        }
        if (!response.status.isSuccess()) {
            // detail may be null, and then both code and detail reach PairApiError as null.
            val detail = errorDetail(response)
            throw PairApiError(
                response.status.value,
                detail?.get("code")?.jsonPrimitive?.contentOrNull,
                detail,
            )
        }
        // The body is read only to make sure the server answered with JSON.
        try {
            response.body<JsonElement>()
        } catch (error: IOException) {
            throw PairOfflineError(error)
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }

    /**
     * Uses the same error mapping as submitDetailed, applied to the PUT that stores the muted
     * flag.
     */
    suspend fun setThoughtsMuted(pairId: String, muted: Boolean) {
        val response = try {
            client.put("api/product/pairs/$pairId/daily/settings") {
                jsonBody(SettingsRequest(muted))
            }
        } catch (error: IOException) {
            throw PairOfflineError(error)
        }
        if (!response.status.isSuccess()) {
            val detail = errorDetail(response)
            throw PairApiError(
                response.status.value,
                detail?.get("code")?.jsonPrimitive?.contentOrNull,
                detail,
            )
        }
        // The body is read only to make sure the server answered with JSON.
        try {
            response.body<JsonElement>()
        } catch (error: IOException) {
            throw PairOfflineError(error)
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            // The status here is the successful one, so callers can tell a malformed body apart
            // from an error status.
            throw PairApiError(response.status.value, "unexpected_response", null)
        }
    }
}
