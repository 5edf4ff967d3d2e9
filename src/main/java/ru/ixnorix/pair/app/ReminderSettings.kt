package ru.ixnorix.pair.app

/** Напоминания: время вопроса дня и тихие часы (минуты от полуночи). */
data class ReminderSettings(
    val dailyAt: Int = 20 * 60,
    val quietFrom: Int = 22 * 60,
    val quietTo: Int = 8 * 60,
    /** Сообщать, что партнёр ответил. */
    val partnerAnswered: Boolean = true,
    /** Сработал быстрый выход. */
    val fired: Boolean = false,
)
