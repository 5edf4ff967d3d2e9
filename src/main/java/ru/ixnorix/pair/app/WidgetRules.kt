/*
 * Derives widget content from a WidgetState without Android: days together from a complete start
 * date, the nearer of the next anniversary or day-count milestone, and a prioritized question
 * status.
 */
package ru.ixnorix.pair.app

import java.util.Calendar
import ru.ixnorix.pair.app.net.PairDate

/**
 * Чистые правила представления виджета, без Android.
 */
object WidgetRules {

    /** Числа «сколько вместе»: 100, 500, дальше каждая тысяча. */
    private fun dayMilestones(upTo: Int): List<Int> =
        listOf(100, 500) + (1..(upTo / 1000 + 1)).map { it * 1000 }

    /** Сколько уже вместе. Null — дата начала задана не полностью, начать отсчёт нечем. */
    fun daysTogether(s: WidgetState, today: Calendar): Int? {
        val sy = s.startYear ?: return null
        val sm = s.startMonth ?: return null
        val sd = s.startDay ?: return null
        return DateRules.daysBetween(DateRules.calendarOf(sy, sm, sd), today)
    }

    /** Ближайшее событие: день рождения отношений или счётное число. Null — дата не задана. */
    fun nextMilestone(s: WidgetState, today: Calendar): String? {
        val together = daysTogether(s, today) ?: return null
        val d = PairDate("s", "start", "", s.startDay ?: return null, s.startMonth ?: return null, s.startYear)
        val daysToAnniversary = DateRules.daysUntil(d, today)
        val anniv = DateRules.nextAnniversary(d, today) ?: 0
        // Milestones run up to the next thousand above the count, so a match always exists: at
        // 1500 days the pick is 2000, at exactly 1000 it is 1000.
        val next = dayMilestones(together).firstOrNull { it >= together }

        // The smaller distance wins; distance zero gives a today prefix, and the anniversary is
        // skipped when nextAnniversary gives null or zero.
        return listOfNotNull(
            if (anniv > 0) daysToAnniversary to DateRules.years(anniv) else null,
            next?.let { it - together to "$it ${RuPlural.of(it, "день", "дня", "дней")}" },
        )
            .minByOrNull { it.first }
            ?.let { (d, what) ->
                if (d == 0) "сегодня $what" else "$what ${DateRules.inDays(d)}"
            }
    }

    /** Статус по сырым полям: что именно сейчас на виджете. */
    fun question(s: WidgetState, today: String): QuestionWidget = when {
        // Order matters: personal overrides all, a stale day overrides answer flags, and the own
        // answer is checked before the partner's.
        s.personal -> QuestionWidget.PERSONAL
        s.day != today -> QuestionWidget.NEW_DAY
        !s.meAnswered -> QuestionWidget.NEW
        !s.partnerAnswered -> QuestionWidget.WAITING
        else -> QuestionWidget.OPEN
    }
}
