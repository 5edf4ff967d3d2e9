/*
 * Turns week state into a Russian progress label and ids into cover keys.
 */
package ru.ixnorix.pair.app

import ru.ixnorix.pair.app.net.WeekView

object WeekRules {

    /** Libellé de progression de la semaine. */
    fun progress(week: WeekView): String = when (week.state) {
        "active" -> "день ${week.current ?: week.passed} из 7"
        "done" -> "неделя пройдена"
        else -> if (week.open) "7 дней" else "7 дней · «Вдвоём»"
    }

    /** Clé d'illustration selon l'id. */
    fun cover(id: String): String = when (id) {
        "surprises" -> "date_04"
        "thanks" -> "cover_gratitude"
        "dinners" -> "date_01"
        else -> "cover_light"
    }
}
