/*
 * Turns a non-success HTTP response into the matching PairApiException. errorForResponse asks
 * extractDetail for text from the JSON "detail" field and uses a fixed per-status text when there
 * is none, then picks the subclass by status. The detail may be a string, an object with
 * "message", or a list of validation entries. detailMessage flattens it to one line, and
 * sanitizeDetail strips control characters and caps its length.
 */
@file:JvmName("PairApiExceptionKt")

package ru.ixnorix.pair.data.remote

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

internal fun errorForResponse(
    json: Json,
    statusCode: Int,
    responseBody: String,
    retryAfterSeconds: Long?,
): PairApiException {
    // For example, a 404 with an empty body gives NotFound with the 404 fallback text, while a
    // body of {"detail":"x"} gives NotFound("x").
    val detail = extractDetail(json, responseBody) ?: fallbackMessage(statusCode)
    return when (statusCode) {
        400 -> PairApiException.BadRequest(detail)
        401 -> PairApiException.Unauthorized(detail)
        403 -> PairApiException.Forbidden(detail)
        404 -> PairApiException.NotFound(detail)
        409 -> PairApiException.Conflict(detail)
        413 -> PairApiException.PayloadTooLarge(detail)
        422 -> PairApiException.Validation(detail)
        428 -> PairApiException.PreconditionRequired(detail)
        // This is the only branch that keeps retryAfterSeconds; for every other status it is
        // dropped.
        429 -> PairApiException.RateLimited(detail, retryAfterSeconds)
        in 500..599 -> PairApiException.ServerFailure(statusCode, detail)
        else -> PairApiException.UnexpectedStatus(statusCode, detail)
    }
}

private fun extractDetail(json: Json, responseBody: String): String? {
    if (responseBody.isBlank()) return null
    val root = try {
        json.parseToJsonElement(responseBody)
    } catch (e: IllegalArgumentException) {
        // A malformed body, such as an HTML error page, makes the parser throw
        // SerializationException, which is an IllegalArgumentException subclass. The status
        // fallback is then used instead of letting the exception escape.
        return null
    }
    // A root that is an array or a primitive gives no detail.
    val body = root as? JsonObject ?: return null
    val value = body["detail"] ?: return null
    return sanitizeDetail(value.detailMessage())
}

/**
 * An object recurses into "message". An array keeps at most three validation lines joined by "; ",
 * and gives null if none qualify. JsonNull is a JsonPrimitive, so it yields null here too.
 */
private fun JsonElement.detailMessage(): String? = when (this) {
    is JsonPrimitive -> contentOrNull
    is JsonObject -> this["message"]?.detailMessage()
    is JsonArray -> mapNotNull { validation -> validation.validationLine() }
        .take(3)
        .joinToString("; ")
        .takeIf(String::isNotBlank)
    else -> null
}

private fun JsonElement.validationLine(): String? {
    val validation = this as? JsonObject ?: return null
    val message = validation["msg"]?.detailMessage() ?: return null
    // The loc parts are joined with dots, so {"loc":["body","name"],"msg":"required"} becomes
    // "body.name: required". Non-primitive parts are skipped.
    val location = (validation["loc"] as? JsonArray)
        ?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }
        ?.joinToString(".")
        .orEmpty()
    return if (location.isBlank()) message else "$location: $message"
}

/**
 * Control characters other than newline and tab become spaces. Every whitespace run, including
 * newlines and tabs, then collapses to one space. The result is trimmed and cut to 500 characters,
 * and a blank result returns null so the status fallback applies.
 */
private fun sanitizeDetail(message: String?): String? =
    message
        ?.replace(Regex("[\\p{Cc}&&[^\\n\\t]]"), " ")
        ?.replace(Regex("\\s+"), " ")
        ?.trim()
        ?.take(500)
        ?.takeIf(String::isNotBlank)

/**
 * Covers the same status groups as errorForResponse, so each subclass always gets a non-empty
 * message.
 */
private fun fallbackMessage(statusCode: Int): String = when (statusCode) {
    400 -> "Некорректный запрос"
    401 -> "Доступ к сессии завершён"
    403 -> "Действие недоступно"
    404 -> "Сессия или код пары не найдены"
    409 -> "Состояние сессии изменилось"
    413 -> "Запрос получился слишком большим"
    422 -> "Проверьте заполненные данные"
    428 -> "Нужно принять актуальные условия Pair"
    429 -> "Слишком много запросов. Повторите попытку позже."
    in 500..599 -> "Pair временно недоступен"
    else -> "Неожиданный ответ Pair"
}
