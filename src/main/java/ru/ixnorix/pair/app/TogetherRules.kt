/*
 * Turns the server's access record into display text, an open or closed flag and purchase end
 * dates, all in a fixed GMT+03:00 zone. Timestamps are read by fixed character positions and
 * interpreted as UTC. DateRules.dayMonth formats the day and month.
 */
package ru.ixnorix.pair.app

import java.util.Calendar
import java.util.TimeZone
import ru.ixnorix.pair.app.net.TogetherAccess

object TogetherRules {
    /**
     * A fixed +3 offset with no daylight-saving changes, so the conversion to Moscow time is
     * always exactly three hours.
     */
    private val MOSCOW = java.util.TimeZone.getTimeZone("GMT+03:00")
    private val MOSCOW_ZONE = TimeZone.getTimeZone("GMT+03:00")

    /**
     * Expects "yyyy-MM-ddTHH:mm:ss" at the start of the string, and throws if a field is missing
     * or not a number. A time of 21:00 UTC on a month's last day shows as the first of the next
     * month.
     */
    fun untilDate(until: String, now: Calendar = Calendar.getInstance(MOSCOW)): String {
        val c = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        // clear() drops the current time, including milliseconds, so only the parsed fields
        // remain.
        c.clear()
        c.set(
            /* year = */ until.substring(0, 4).toInt(),
            /* month = */ until.substring(5, 7).toInt() - 1,
            /* dayOfMonth = */ until.substring(8, 10).toInt(),
            /* hourOfDay = */ until.substring(11, 13).toInt(),
            /* minute = */ until.substring(14, 16).toInt(),
            /* second = */ until.substring(17, 19).toInt(),
        )
        val moscow = Calendar.getInstance(MOSCOW)
        moscow.timeInMillis = c.timeInMillis
        val date = DateRules.dayMonth(moscow[Calendar.DAY_OF_MONTH], moscow[Calendar.MONTH] + 1)
        val today = Calendar.getInstance(MOSCOW)
        today.timeInMillis = now.timeInMillis
        // The year is appended only when it differs from the year of now in Moscow.
        return if (moscow[Calendar.YEAR] == today[Calendar.YEAR]) date
        else "$date ${moscow[Calendar.YEAR]}"
    }

    /** Текст статуса доступа по ответу сервера. */
    fun status(access: TogetherAccess?): String = when {
        // A null access means no server reply, which differs from an access that is simply not
        // purchased.
        access == null -> "Статус появится, когда будет связь"
        access.status == "together" && access.until != null ->
            "Действует до ${untilDate(access.until!!)}, 23:59 по Москве"
        access.status == "trial" && access.until != null ->
            "Пробный период до ${untilDate(access.until!!)}, 23:59 по Москве"
        access.trialAvailable -> "Не оформлена · 7 дней бесплатно"
        else -> "Не оформлена"
    }

    /** Открыт ли доступ (пробный период или оплата). */
    fun open(access: TogetherAccess?): Boolean =
        access?.status == "trial" || access?.status == "together"

    /** Дата окончания после покупки на days дней: от текущего срока, если он
     *  ещё идёт, иначе от сегодня; первый день входит в срок. */
    fun paidUntil(access: TogetherAccess?, days: Int, now: Long = System.currentTimeMillis()): String {
        val today = Calendar.getInstance(MOSCOW_ZONE)
        today.timeInMillis = now
        // A stored end date counts only while access is open; otherwise the term starts from
        // today.
        val current = access?.until?.takeIf { open(access) }
        if (current != null) {
            val end = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            end.clear()
            end.set(
                current.substring(0, 4).toInt(), current.substring(5, 7).toInt() - 1,
                current.substring(8, 10).toInt(), current.substring(11, 13).toInt(),
                current.substring(14, 16).toInt(), current.substring(17, 19).toInt(),
            )
            // An end at 23:59:59 Moscow time plus one second falls on the next day, so the new
            // term starts after the old one.
            if (end.timeInMillis > now) today.timeInMillis = end.timeInMillis + 1_000
        }
        // The first day is counted: with days = 30, the end is 29 days after the start.
        today.add(Calendar.DATE, days - 1)
        val date = DateRules.dayMonth(today[Calendar.DAY_OF_MONTH], today[Calendar.MONTH] + 1)
        // Compares with the real current year, not with now.
        val sameYear = today[Calendar.YEAR] == Calendar.getInstance(MOSCOW_ZONE)[Calendar.YEAR]
        return date + if (sameYear) "" else " ${today[Calendar.YEAR]}"
    }

    /** «5 450 ₽» из копеек; разделитель тысяч — обычный пробел. */
    fun rubles(kopecks: Int): String =
        "%,d".format(kopecks / 100).replace(',', ' ') + " ₽"
}
