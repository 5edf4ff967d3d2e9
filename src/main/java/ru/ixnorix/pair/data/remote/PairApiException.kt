/*
 * Models every failure of a call to the Pair backend as one sealed hierarchy, so callers can
 * branch on it exhaustively with when. Most subclasses pass a fixed HTTP status to the base
 * constructor. ServerFailure and UnexpectedStatus carry the real response code. NetworkFailure has
 * no status, and ProtocolFailure may have none. HTTP error instances are built by errorForResponse
 * in the companion file.
 */
package ru.ixnorix.pair.data.remote

/**
 * statusCode is null for NetworkFailure and is optional for ProtocolFailure. Only RateLimited
 * passes retryAfterSeconds; every other subclass leaves it null. The message goes straight to
 * Exception, so it is what the message property returns.
 */
sealed class PairApiException(
    /** HTTP status from the backend; null when no response status is available. */
    val statusCode: Int?,
    val retryAfterSeconds: Long? = null,
    message: String,
) : Exception(message) {

    /** 400 — malformed request. */
    class BadRequest(message: String) : PairApiException(400, message = message)

    /** 401 — expired access session. */
    class Unauthorized(message: String) : PairApiException(401, message = message)

    /** 403 — authenticated but not allowed to perform this action. */
    class Forbidden(message: String) : PairApiException(403, message = message)

    /** 404 — session or pair code not found. */
    class NotFound(message: String) : PairApiException(404, message = message)

    /** 409 — session state has changed. */
    class Conflict(message: String) : PairApiException(409, message = message)

    /** 413 — request body is too large. */
    class PayloadTooLarge(message: String) : PairApiException(413, message = message)

    /** 422 — request validation failure. */
    class Validation(message: String) : PairApiException(422, message = message)

    /** 428 — user must first accept the current Pair terms. */
    class PreconditionRequired(message: String) : PairApiException(428, message = message)

    /** 429 — rate limit reached; may include the backend's Retry-After delay. */
    class RateLimited(message: String, retryAfterSeconds: Long?) : PairApiException(429, retryAfterSeconds, message)

    /** 5xx — temporary Pair service failure. */
    class ServerFailure(statusCode: Int, message: String) : PairApiException(statusCode, message = message)

    /** HTTP response whose status is not mapped to a specific error. */
    class UnexpectedStatus(statusCode: Int, message: String) : PairApiException(statusCode, message = message)

    /** The Pair service could not be reached. */
    class NetworkFailure : PairApiException(
        statusCode = null,
        message = "Не удалось связаться с Pair. Проверьте интернет и повторите попытку.",
    )

    /** The response body had an unknown format. */
    class ProtocolFailure(statusCode: Int?, message: String = "Сервер Pair вернул ответ неизвестного формата") :
        PairApiException(statusCode, message = message)
}
