/*
 * One Likert question for display, with default Russian captions for both scale ends.
 */
package ru.ixnorix.pair.ui.model

data class LikertQuestionUi(
    val id: String,
    val prompt: String,
    val topic: String? = null,
    val lowLabel: String = "Совсем не про меня",
    val highLabel: String = "Полностью про меня",
)
