/*
 * Formats Russian UI text: it picks a plural form from a number's last digits and renders dates as
 * a day and month name, either with the weekday or after converting a UTC time into a chosen time
 * zone.
 */
package ru.ixnorix.pair.app.ui

import java.util.Calendar
import java.util.TimeZone

/** Простые русские формы множественного числа (один/несколько/много: 1, 2–4, 5+). */
object RuText {
    fun plural(n: Int, one: String, few: String, many: String): String {
        // Kotlin's % keeps the sign, so a negative n gives negative remainders and falls through
        // to the many form.
        val mod100 = n % 100
        val mod10 = n % 10
        return when {
            // Checked before the last digit, so 11–14 and 111–114 take many, while 21 takes one
            // and 23 takes few.
            mod100 in 11..14 -> many
            mod10 == 1 -> one
            mod10 in 2..4 -> few
            else -> many
        }
    }

    // Названия дней недели и месяцев.
    internal val WEEKDAYS = arrayOf(
        "", "", "", "", "", "", ""
    )

    internal val MONTHS = arrayOf(
        "", "", "", "", "",
        "", "", "", "", "", "", ""
    )

    /** Короткая дата с днём недели: «день недели, число месяц». */
    fun shortDate(isoDay: String): String {
        val parts = isoDay.split(*charArrayOf()).mapNotNull { it.toIntOrNull() }
        // Anything but exactly three numbers, or a month outside 1..12, yields an empty result.
        if (parts.size != 3 || parts[1] !in 1..12) return ""
        // clear() drops the current time fields so only the date is set; Calendar months start at
        // 0, hence parts[1] − 1.
        val cal = Calendar.getInstance().apply { clear(); set(parts[0], parts[1] - 1, parts[2]) }
        // DAY_OF_WEEK runs 1..7 starting from Sunday, so subtracting one indexes WEEKDAYS from 0.
        return "${WEEKDAYS[cal.get(Calendar.DAY_OF_WEEK) - 1]}, ${parts[2]} ${MONTHS[parts[1] - 1]}"
    }

    /** Короткая дата по ISO-строке (время в UTC) в заданном часовом поясе. */
    fun dayMonth(isoDateTime: String, zone: TimeZone = TimeZone.getDefault()): String? {
        val ymd = isoDateTime.take(10).split(*charArrayOf()).mapNotNull { it.toIntOrNull() }
        if (ymd.size != 3 || ymd[1] !in 1..12) return null
        val time = isoDateTime.drop(11).take(5).split(*charArrayOf()).mapNotNull { it.toIntOrNull() }
        // Without a readable hours-and-minutes pair, the date is shown as written, with no zone
        // conversion.
        if (time.size != 2) return "${ymd[2]} ${MONTHS[ymd[1] - 1]}"
        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
            clear()
            set(ymd[0], ymd[1] - 1, ymd[2], time[0], time[1])
        }
        // Going through the instant can move the day: 23:30 UTC seen three hours ahead is 02:30
        // the next day.
        val local = Calendar.getInstance(zone).apply { timeInMillis = utc.timeInMillis }
        // MONTH is 0-based here, so it indexes MONTHS directly.
        return "${local.get(Calendar.DATE)} ${MONTHS[local.get(Calendar.MONTH)]}"
    }
}
