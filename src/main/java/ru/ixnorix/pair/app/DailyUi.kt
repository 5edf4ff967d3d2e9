package ru.ixnorix.pair.app

import kotlinx.serialization.json.JsonPrimitive

import ru.ixnorix.pair.app.net.DailyDay

/** Состояние экрана «День»: сегодня + архив. */
data class DailyUi(
    val day: DailyDay? = null,
    val draft: String = "",
    val archive: List<DailyDay> = emptyList(),
    /** Глубина архива в днях. */
    val archiveDays: Int? = 7,
    val loading: Boolean = false,
    val sending: Boolean = false,
    val offline: Boolean = false,
    val error: String? = null,
    val pendingAnswer: JsonPrimitive? = null,
    /** Ответ или реакция ждут сети. */
    val pending: Boolean = false,
    val notice: String? = null,
)
