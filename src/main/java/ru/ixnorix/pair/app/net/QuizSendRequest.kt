package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

/** Тело запроса на отправку ответов раунда. */
@Serializable
data class QuizSendRequest(val round: String)
