/*
 * Pure helpers over minutes since local midnight: a quiet-window test, the delay to the next daily
 * slot, HH:mm text and today's date.
 */
package ru.ixnorix.pair.app

/** Чистые правила напоминаний: тихие часы, ближайший разрешённый слот, формат. */
object ReminderRules {
    /** Минуты от полуночи: попадает ли minute в тихое окно [from, to), возможно через полночь. */
    fun quiet(minute: Int, s: ReminderSettings): Boolean = if (s.quietFrom <= s.quietTo) {
        minute in s.quietFrom until s.quietTo
    } else {
        // A window that wraps midnight, 1320 to 420, makes 1400 and 300 quiet but 600 not.
        minute >= s.quietFrom || minute < s.quietTo
    }

    /** Минут до ближайшего разрешённого слота ежедневного напоминания. */
    fun minutesToDaily(now: Int, s: ReminderSettings): Int {
        // A daily time inside quiet hours moves to the quiet end. With now at 480 and the target
        // at 420, diff is -60 and becomes 1380.
        var target = if (quiet(s.dailyAt, s)) s.quietTo else s.dailyAt
        var diff = target - now
        if (diff <= 0) diff += 24 * 60
        return diff
    }

    fun time(minutes: Int): String = "%02d:%02d".format(minutes / 60, minutes % 60)

    fun nowMinute(): Int {
        val c = java.util.Calendar.getInstance()
        return c.get(java.util.Calendar.HOUR_OF_DAY) * 60 + c.get(java.util.Calendar.MINUTE)
    }

    fun today(): String = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US)
        .format(java.util.Date())
}
