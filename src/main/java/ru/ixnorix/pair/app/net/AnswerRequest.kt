package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/** Ответ на вопрос — примитивное JSON-значение. */
@Serializable
data class AnswerRequest(val value: JsonPrimitive)
