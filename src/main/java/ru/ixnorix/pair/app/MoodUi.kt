package ru.ixnorix.pair.app

import ru.ixnorix.pair.app.net.MoodOverview

/** Состояние экрана настроения: данные, загрузка и сообщение. */
data class MoodUi(
    val data: MoodOverview? = null,
    val busy: Boolean = false,
    val notice: String? = null,
)
