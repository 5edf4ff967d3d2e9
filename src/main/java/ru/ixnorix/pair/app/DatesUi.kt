package ru.ixnorix.pair.app

import ru.ixnorix.pair.app.net.DateInvite
import ru.ixnorix.pair.app.net.DatesOverview

/** Свидания: что отдал сервер, загрузка, запись и подтверждённое приглашение. */
data class DatesUi(
    val data: DatesOverview? = null,
    val loading: Boolean = false,
    val error: String? = null,
    val busy: Boolean = false,
    val notice: String? = null,
    val confirmedInvite: DateInvite? = null,
)
