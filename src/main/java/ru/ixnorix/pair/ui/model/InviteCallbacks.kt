/*
 * Invite screen actions for sharing the invite and starting the quiz, both defaulting to no-ops.
 */
package ru.ixnorix.pair.ui.model

data class InviteCallbacks(
    val onShareInvite: () -> Unit = {},
    val onStartQuiz: () -> Unit = {},
)
