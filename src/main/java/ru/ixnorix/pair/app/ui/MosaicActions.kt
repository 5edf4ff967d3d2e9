package ru.ixnorix.pair.app.ui

/** Every action a mosaic tile can take. */
internal class MosaicActions(
    val onDeck: (String) -> Unit,
    val onGame: () -> Unit,
    val onQuiz: () -> Unit,
    val onOnePhone: () -> Unit,
    val onDateIdea: (String) -> Unit,
    val onPairDates: () -> Unit,
    val onMood: () -> Unit,
    val onThink: () -> Unit,
    val onInvite: () -> Unit,
    val onMap: () -> Unit,
    val onTalk: () -> Unit,
)
