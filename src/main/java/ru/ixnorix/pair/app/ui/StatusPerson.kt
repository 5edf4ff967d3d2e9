package ru.ixnorix.pair.app.ui

/**
 * Один кусочек строя для цепочки статуса.
 */
data class StatusPerson(
    val label: String,
    val gender: String?,
    val isMe: Boolean,
    val answered: Boolean,
)
