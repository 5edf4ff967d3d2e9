package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Состояние раунда теста: вопросы, свои ответы и статус партнёра. */
@Serializable
data class QuizRound(
    val round: String = "",
    @SerialName("round_label") val roundLabel: String = "",
    @SerialName("next_round") val nextRound: String = "",
    val questions: List<QuizQuestion> = emptyList(),
    val mine: Map<String, QuizAnswer> = emptyMap(),
    val sent: Boolean = false,
    @SerialName("partner_joined") val partnerJoined: Boolean = false,
    @SerialName("partner_sent") val partnerSent: Boolean = false,
    val result: QuizResult? = null,
)
