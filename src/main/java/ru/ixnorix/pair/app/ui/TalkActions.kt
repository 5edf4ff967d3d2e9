package ru.ixnorix.pair.app.ui

/**
 * Действия экрана «Разговор».
 */
class TalkActions(
    val onClose: () -> Unit,
    val onSafety: () -> Unit,
    val onRetry: () -> Unit,
    val onCheckSafe: () -> Unit,
    val onCheckUnsure: () -> Unit,
    val onCheckNo: () -> Unit,
    val onKeepPrivate: () -> Unit,
    val onChoose: (String) -> Unit,
    val onNext: () -> Unit,
    val onBack: () -> Unit,
    val onPause: () -> Unit,
    val onTopics: () -> Unit,
    val onMap: () -> Unit,
)
