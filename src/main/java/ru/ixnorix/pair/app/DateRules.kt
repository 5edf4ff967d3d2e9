/*
 * Calendar arithmetic for pair dates, invites and widgets: local calendar days (so a daylight-saving
 * change never shifts a count), the next yearly occurrence of a day and month, and Russian labels.
 * Weekday and month names are RuText's.
 */
package ru.ixnorix.pair.app

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.util.Calendar
import ru.ixnorix.pair.app.net.PairDate
import ru.ixnorix.pair.app.ui.RuText

/** Чистые правила дат: дни между датами, годовщины, подписи. */
object DateRules {
    /** Короткие дни недели; индекс 0 — воскресенье, как Calendar.DAY_OF_WEEK - 1. */
    val WEEKDAYS_SHORT: Array<String> get() = RuText.WEEKDAYS

    /** Момент из ISO-строки: со смещением, местное время или только дата (полночь). */
    fun parse(at: String): Calendar {
        val millis = runCatching { OffsetDateTime.parse(at).toInstant().toEpochMilli() }
            .recoverCatching { LocalDateTime.parse(at).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() }
            .getOrElse { LocalDate.parse(at.take(10)).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() }
        return Calendar.getInstance().apply { timeInMillis = millis }
    }

    /** Полночь дня; месяц — с единицы. */
    fun calendarOf(year: Int, month: Int, day: Int): Calendar =
        Calendar.getInstance().apply { clear(); set(year, month - 1, day) }

    /** Сколько календарных дней от from до to (отрицательно, если to раньше). */
    fun daysBetween(from: Calendar, to: Calendar): Int =
        (epochDay(to) - epochDay(from)).toInt()

    /** Дней до ближайшего дня и месяца даты: 0 — сегодня. 29 февраля в невисокосный год — 28-е. */
    fun daysUntil(date: PairDate, today: Calendar): Int = daysBetween(today, next(date, today))

    /** Сколько лет исполнится в ближайшую годовщину. Null — у даты нет года. */
    fun nextAnniversary(date: PairDate, today: Calendar): Int? {
        val year = date.year ?: return null
        return next(date, today)[Calendar.YEAR] - year
    }

    /** «1 год», «2 года», «5 лет». */
    fun years(n: Int): String = "$n ${RuPlural.of(n, "год", "года", "лет")}"

    /** «через 3 дня». */
    fun inDays(n: Int): String = "через $n ${RuPlural.of(n, "день", "дня", "дней")}"

    /** «число месяц». */
    fun dayMonth(day: Int, month: Int): String = "$day ${RuText.MONTHS[month - 1]}"

    private fun epochDay(c: Calendar): Long =
        LocalDate.of(c[Calendar.YEAR], c[Calendar.MONTH] + 1, c[Calendar.DAY_OF_MONTH]).toEpochDay()

    /** Ближайшее (сегодня или позже) повторение дня и месяца даты. */
    private fun next(date: PairDate, today: Calendar): Calendar {
        val year = today[Calendar.YEAR]
        val thisYear = yearly(year, date)
        return if (daysBetween(today, thisYear) >= 0) thisYear else yearly(year + 1, date)
    }

    private fun yearly(year: Int, date: PairDate): Calendar {
        val last = calendarOf(year, date.month, 1).getActualMaximum(Calendar.DAY_OF_MONTH)
        return calendarOf(year, date.month, date.day.coerceAtMost(last))
    }
}
