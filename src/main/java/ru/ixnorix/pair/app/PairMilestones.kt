/*
 * Computes a pair's anniversaries. months yields the milestone month counts, and shifted turns one
 * of them into a calendar date measured from the start day. way walks that sequence to the first
 * date not before today and reports the days together, the days left and the progress since the
 * previous milestone.
 */
package ru.ixnorix.pair.app

import java.util.Calendar
import ru.ixnorix.pair.app.net.PairDate

/** Отметки пары: 1, 2, 3, 6 месяцев, год, дальше — каждый год. */
object PairMilestones {

    /** Первые отметки, в месяцах; дальше — шагом в год. */
    private val FIRST = listOf(1, 2, 3, 6, 12)

    /** 1, 2, 3, 6, 12, 24, 36… без конца. */
    fun months(): Sequence<Int> = sequence {
        FIRST.forEach { yield(it) }
        // After the fixed list the steps go yearly from 24 with no end, so a caller must stop the
        // sequence itself.
        var month = 24
        while (true) { yield(month); month += 12 }
    }

    /** «1 мес», «6 мес»; от года — через DateRules.years. */
    fun label(months: Int): String =
        if (months < 12) "$months мес" else DateRules.years(months / 12)

    /** Для подписи «до …»: «6 мес», «2 лет», «21 года». */
    fun untilLabel(months: Int): String =
        if (months < 12) "$months мес"
        else "${months / 12} ${if ((months / 12) % 10 == 1 && (months / 12) % 100 != 11) "года" else "лет"}"

    /**
     * Тот же день месяца спустя [months] месяцев. Если такого числа не бывает
     * (29 февраля — не в каждом году, 31-го в коротких месяцах нет), берём
     * последний день того месяца.
     */
    fun shifted(startYear: Int, startMonth: Int, startDay: Int, months: Int): Calendar {
        // Months are counted from January of the start year: a start of 30 November 2023 plus 3
        // gives total 13, year 2024 and month 2, and day 30 is clamped to 29, the last day of
        // February 2024.
        val total = startMonth - 1 + months
        val year = startYear + total / 12
        val month = total % 12 + 1
        val last = DateRules.calendarOf(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH)
        return DateRules.calendarOf(year, month, startDay.coerceAtMost(last))
    }

    /**
     * Путь от [start] к ближайшей отметке не раньше [today]. `null` — даты нет,
     * у неё нет года или она ещё в будущем.
     */
    fun way(start: PairDate?, today: Calendar): Way? {
        val year = start?.year ?: return null
        val month = start.month
        val day = start.day
        val startCal = DateRules.calendarOf(year, month, day)
        if (DateRules.daysBetween(startCal, today) < 0) return null

        var prev = startCal
        for (n in months()) {
            // Each milestone is shifted from the original start, not from the previous milestone,
            // so a clamp does not carry over: a start of 31 January 2024 gives 29 February, then
            // 31 March.
            val next = shifted(year, month, day, n)
            val left = DateRules.daysBetween(today, next)
            // The loop over the endless sequence stops here, at the first milestone whose date is
            // today or later.
            if (left >= 0) {
                // Example: start 10 January 2024, today 20 February; milestone 2 (10 March) is
                // next, with span 29, done 10 and progress about 0.34. The bounds keep the divisor
                // nonzero and the progress within 0 to 1.
                val span = DateRules.daysBetween(prev, next).coerceAtLeast(1)
                val done = DateRules.daysBetween(prev, today).coerceIn(0, span)
                return Way(
                    daysTogether = DateRules.daysBetween(startCal, today),
                    next = Milestone(
                        months = n,
                        label = label(n),
                        day = next[Calendar.DAY_OF_MONTH],
                        month = next[Calendar.MONTH] + 1,
                        year = next[Calendar.YEAR],
                    ),
                    daysLeft = left,
                    progress = done.toFloat() / span,
                )
            }
            prev = next
        }
        return null
    }

    data class Milestone(
        val months: Int,
        val label: String,
        val day: Int,
        val month: Int,
        val year: Int,
    )

    data class Way(
        val daysTogether: Int,
        val next: Milestone,
        val daysLeft: Int,
        /** 0f — только что прошла предыдущая отметка, 1f — эта отметка сегодня. */
        val progress: Float,
    )
}
