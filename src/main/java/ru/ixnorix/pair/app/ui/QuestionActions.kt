package ru.ixnorix.pair.app.ui

import kotlinx.serialization.json.JsonPrimitive

/** Callbacks for the daily question surface: answer, react, note, archive,
 *  invite the partner, open a draft. [onSoon] defaults to a no-op. */
internal class QuestionActions(
    val onSoon: () -> Unit = {},
    val onDraft: (String) -> Unit,
    val onInvite: () -> Unit,
    val onClose: () -> Unit,
    val onSafety: () -> Unit,
    val onAnswer: (JsonPrimitive) -> Unit,
    val onReact: (String) -> Unit,
    val onNote: (String) -> Unit,
    val onArchive: () -> Unit,
)
