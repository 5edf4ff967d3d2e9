/*
 * Overlay screens of the daily question: the question itself (answer, reaction, note, draft),
 * the archive of earlier days, «Думаю о вас», the partner invite, the safety question before joint
 * steps and the notification settings. Stateless: each shows what its state holds and reports taps.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import ru.ixnorix.pair.app.DailyUi
import ru.ixnorix.pair.app.ReminderSettings
import ru.ixnorix.pair.app.net.PairState

@Composable
internal fun QuestionScreen(ui: DailyUi, pair: PairState, actions: QuestionActions) {
    Column(Modifier.fillMaxSize()) {
        FlowBar("Вопрос дня", null, Lead.CLOSE, actions.onClose, actions.onSafety)
        StateBlock(ui.error, if (ui.day == null) "Загружаем вопрос…" else "")
    }
}

@Composable
internal fun ArchiveScreen(ui: DailyUi, pair: PairState, onBack: () -> Unit, onSafety: () -> Unit) {
    Column(Modifier.fillMaxSize()) {
        FlowBar("Архив вопросов", null, Lead.BACK, onBack, onSafety)
    }
}

@Composable
internal fun ThinkScreen(
    ui: DailyUi, pair: PairState, onSend: () -> Unit, onMuted: (Boolean) -> Unit,
    onClose: () -> Unit, onSafety: () -> Unit,
) {
    Column(Modifier.fillMaxSize()) {
        FlowBar("Думаю о вас", null, Lead.CLOSE, onClose, onSafety)
        BottomStack { FilledButton("Отправить", onSend) }
    }
}

@Composable
internal fun InviteScreen(
    pair: PairState, onShare: () -> Unit, onCopy: () -> Unit, onPaywall: () -> Unit,
    onClose: () -> Unit, onSafety: () -> Unit,
) {
    Column(Modifier.fillMaxSize()) {
        FlowBar("Пригласить партнёра", null, Lead.CLOSE, onClose, onSafety)
        BottomStack { FilledButton("Поделиться приглашением", onShare) }
    }
}

@Composable
internal fun SafetyQuestionScreen(onAnswer: (String) -> Unit, onClose: () -> Unit, onSafety: () -> Unit) {
    Column(Modifier.fillMaxSize()) {
        FlowBar("Перед совместным шагом", null, Lead.CLOSE, onClose, onSafety)
        CheckChoice("Да", "", destructive = false, enabled = true) { onAnswer("yes") }
    }
}

@Composable
internal fun NotificationsScreen(
    settings: ReminderSettings, thoughtsMuted: Boolean, onTime: (TimeField) -> Unit,
    onPartnerAnswered: (Boolean) -> Unit, onThoughtsMuted: (Boolean) -> Unit,
    onClose: () -> Unit, onSafety: () -> Unit,
) {
    Column(Modifier.fillMaxSize()) {
        FlowBar("Уведомления", null, Lead.CLOSE, onClose, onSafety)
    }
}
