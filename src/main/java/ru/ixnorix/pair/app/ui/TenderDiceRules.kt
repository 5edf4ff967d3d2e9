/*
 * Holds two parallel option tables, each entry a short label paired with a longer phrase, and
 * builds a task sentence from one index into each table.
 */
package ru.ixnorix.pair.app.ui

internal object TenderDiceRules {
    val WHAT: List<Pair<String, String>> =
        listOf(
            "Обнять" to "Обнять",
            "Поцеловать" to "Поцеловать",
            "Погладить" to "Погладить по волосам",
            "Шепнуть" to "Шепнуть на ушко приятное",
            "Массаж" to "Сделать массаж плеч",
            "Комплимент" to "Сказать комплимент",
        )

    val HOW: List<Pair<String, String>> =
        listOf(
            "Нежно" to "нежно",
            "Медленно" to "медленно",
            "10 секунд" to "10 секунд, не отпуская",
            "Закрыв глаза" to "с закрытыми глазами",
            "Внезапно" to "когда партнёр не ждёт",
            "Как впервые" to "как в первый раз",
        )

    fun task(
        what: Int,
        how: Int,
    ): String = "${WHAT[what].second}\u00a0- ${HOW[how].second}"
}
