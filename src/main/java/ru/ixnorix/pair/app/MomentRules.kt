/*
 * Derives milestone moments from the revealed archive days and merges them into a stored list.
 * fromArchive counts day numbers backwards from daysTogether. merge keeps every stored entry, adds
 * fresh ones whose id is not stored yet, and sorts the result by the day string, descending.
 */
package ru.ixnorix.pair.app

import ru.ixnorix.pair.app.net.DailyDay
import ru.ixnorix.pair.app.ui.RuText

// Правила «Моментов» без Compose и хранилища.
object MomentRules {

    // Вехи «вопросов вдвоём».
    val MILESTONES = listOf(3, 7, 12, 30, 50, 100, 150, 200, 365)

    // Обложки по вехам, по кругу.
    private val COVERS = listOf("light", "home", "deep", "dreams", "childhood")

    // Вехи по раскрытым дням архива: последний раскрытый день соответствует
    // daysTogether, день 1 — «первый вопрос вдвоём».
    fun fromArchive(days: List<DailyDay>, daysTogether: Int): List<Moment> {
        val revealed = days.filter { it.revealed }.sortedBy { it.day }
        return buildList {
            revealed.forEachIndexed { i, day ->
                val n = daysTogether - (revealed.size - 1 - i)
                val moment = when {
                    n == 1 -> Moment("together-1", day.day, "Первый вопрос дня вдвоём", COVERS[0])
                    // Covers cycle by milestone index: 150 is at index 6, 6 % 5 = 1, so its cover
                    // is home.
                    n in MILESTONES -> Moment(
                        "together-$n", day.day,
                        "$n ${RuText.plural(n, "день", "дня", "дней")} вопросов вдвоём",
                        COVERS[MILESTONES.indexOf(n) % COVERS.size],
                    )
                    else -> null
                }
                moment?.let { add(it) }
            }
        }
    }

    // Слить новые события с сохранёнными: сохранённые не стираем,
    // новые добавляем по отсутствующим id, порядок — свежие сверху.
    fun merge(stored: List<Moment>, fresh: List<Moment>): List<Moment> =
        (stored + fresh.filter { f -> stored.none { it.id == f.id } })
            .sortedByDescending { it.day }
}
