/*
 * Groups status-screen handlers, each defaulting to a no-op lambda.
 */
package ru.ixnorix.pair.ui.model

data class StatusCallbacks(
    val onRefresh: () -> Unit = {},
    val onCancel: () -> Unit = {},
    val onBackHome: () -> Unit = {},
)
