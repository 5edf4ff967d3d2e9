/*
 * Home screen actions; each handler defaults to a no-op, so callers set only those they use.
 */
package ru.ixnorix.pair.ui.model

data class HomeCallbacks(
    val onSoloSelected: () -> Unit = {},
    val onCreatePairSelected: () -> Unit = {},
    val onPairCodeChanged: (String) -> Unit = {},
    val onJoinPair: () -> Unit = {},
)
