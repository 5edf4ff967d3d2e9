package ru.ixnorix.pair.app.ui

/**
 * Колбэки действий экрана «Сегодня».
 *
 * Необязательные действия по умолчанию ничего не делают; [onTogether] по умолчанию совпадает с [onSoon].
 */
class TodayActions(
    val onOpenQuestion: () -> Unit,
    val onThink: () -> Unit,
    val onThoughtsSeen: () -> Unit,
    val onInvite: () -> Unit,
    val onDeck: (String) -> Unit,
    val onAllDecks: () -> Unit,
    val onRetry: () -> Unit,
    val onSoon: () -> Unit = {},
    val onEnterCode: () -> Unit = {},
    val onTogether: () -> Unit = onSoon,
    val onTest: () -> Unit = {},
    val onContinueTest: () -> Unit = {},
    val onMap: () -> Unit = {},
    val onShade: () -> Unit = {},
    val onBuyMap: () -> Unit = {},
    val onAskPartner: () -> Unit = {},
    val onPlayWho: () -> Unit = {},
    val onTenderDice: () -> Unit = {},
    val onTicTacToe: () -> Unit = {},
    val onHangman: () -> Unit = {},
    val onCheckers: () -> Unit = {},
    val onDurak: () -> Unit = {},
    val onErudit: () -> Unit = {},
    val onBattleship: () -> Unit = {},
    val onTruthOrDare: () -> Unit = {},
    val onMines: () -> Unit = {},
    val onDetective: () -> Unit = {},
)
