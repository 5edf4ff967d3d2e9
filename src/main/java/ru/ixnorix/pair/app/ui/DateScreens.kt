/*
 * Dates: the list of date ideas, one idea's card, the invitation, a received invitation, a
 * confirmed date and the pair's own dates. Stateless: each shows DatesUi and reports taps.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import ru.ixnorix.pair.app.DatesUi
import ru.ixnorix.pair.app.net.DateIdea
import ru.ixnorix.pair.app.net.DateInvite
import ru.ixnorix.pair.app.net.PairDate
import ru.ixnorix.pair.app.net.PairState

@Composable
internal fun DatesScreen(
    ui: DatesUi, onIdea: (String) -> Unit, onFavorite: (DateIdea) -> Unit, onInvite: (DateInvite) -> Unit,
    onPairDates: () -> Unit, onPaywall: () -> Unit, onRetry: () -> Unit, onBack: () -> Unit, onSafety: () -> Unit,
) {
    Column(Modifier.fillMaxSize()) {
        FlowBar("Свидания", null, Lead.BACK, onBack, onSafety)
    }
}

@Composable
internal fun DateCardScreen(
    ui: DatesUi, ideaId: String?, onInvite: () -> Unit, onFavorite: (DateIdea) -> Unit, onPaywall: () -> Unit,
    onBack: () -> Unit, onSafety: () -> Unit,
) {
    Column(Modifier.fillMaxSize()) {
        FlowBar("Свидание", null, Lead.BACK, onBack, onSafety)
    }
}

@Composable
internal fun DateInviteScreen(
    ui: DatesUi, ideaId: String?, pair: PairState, otherDay: Boolean, onPickTime: (Int, (Int) -> Unit) -> Unit,
    onSend: (DateIdea, String, String) -> Unit, onBack: () -> Unit, onSafety: () -> Unit,
) {
    Column(Modifier.fillMaxSize()) {
        FlowBar("Приглашение", null, Lead.BACK, onBack, onSafety)
    }
}

@Composable
internal fun DateReceivedScreen(
    ui: DatesUi, inviteId: String?, pair: PairState, onYes: (DateInvite) -> Unit, onNotNow: (DateInvite) -> Unit,
    onOtherDay: () -> Unit, onClose: () -> Unit, onSafety: () -> Unit,
) {
    Column(Modifier.fillMaxSize()) {
        FlowBar("Приглашение на свидание", null, Lead.CLOSE, onClose, onSafety)
    }
}

@Composable
internal fun DateConfirmedScreen(
    ui: DatesUi, inviteId: String?, pair: PairState, reminderOn: Boolean, onReminder: (DateInvite, Boolean) -> Unit,
    onCalendar: (DateInvite, DateIdea?) -> Unit, onClose: () -> Unit, onSafety: () -> Unit,
) {
    Column(Modifier.fillMaxSize()) {
        FlowBar("Свидание назначено", null, Lead.CLOSE, onClose, onSafety)
    }
}

@Composable
internal fun PairDatesScreen(
    ui: DatesUi, pair: PairState, addingCustom: Boolean, editing: PairDate?,
    onAddStart: () -> Unit, onAddCustom: () -> Unit, onCancelCustom: () -> Unit,
    onSaveCustom: (String, String, Int, Int, Int?) -> Unit, onEdit: (PairDate) -> Unit,
    onCalendar: (PairDate) -> Unit, onRemindWeek: (Boolean) -> Unit,
    onClose: () -> Unit, onSafety: () -> Unit, editActions: @Composable (PairDate) -> Unit,
) {
    Column(Modifier.fillMaxSize()) {
        FlowBar("Даты пары", null, Lead.CLOSE, onClose, onSafety)
    }
}
