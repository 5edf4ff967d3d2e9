package ru.ixnorix.pair

/**
 * One-shot UI events.
 */
sealed interface PairUiEvent {
    /** Asks the UI to share [text]. */
    data class ShareInvite(val text: String) : PairUiEvent

    /** Asks the UI to save [content] under [fileName]. */
    data class SaveExport(val fileName: String, val content: String) : PairUiEvent

    /** A message [text] to show to the user. */
    data class Message(val text: String) : PairUiEvent
}
