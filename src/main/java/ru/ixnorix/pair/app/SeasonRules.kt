/*
 * Picks the built-in seasonal theme and formats a season's label. builtIn checks a Calendar date
 * against a window running from December to January 10 and returns NEW_YEAR or null. mark turns a
 * season's MM-DD until value into a Russian genitive date label.
 */
package ru.ixnorix.pair.app

import java.util.Calendar
import ru.ixnorix.pair.app.net.Season

object SeasonRules {

    private val MONTHS = listOf(
        "января", "февраля", "марта", "апреля", "мая", "июня",
        "июля", "августа", "сентября", "октября", "ноября", "декабря",
    )

    /** Метка по полю `until` сезона (ММ-ДД) → "сезон · до 10 января", иначе "сезон". */
    fun mark(season: Season): String {
        val parts = season.until?.split("-")
        if (parts != null && parts.size == 2) {
            // Month 1 maps to index 0, so a non-numeric month or one outside 1..12 gives null, and
            // a value such as "13-05" falls back to the plain label.
            val month = parts[0].toIntOrNull()?.let { MONTHS.getOrNull(it - 1) }
            val day = parts[1].toIntOrNull()
            if (month != null && day != null) return "сезон · до $day $month"
        }
        return "сезон"
    }

    /** Встроенный локальный сезон: декабрь и первые десять дней января. */
    fun builtIn(today: Calendar = Calendar.getInstance()): Season? {
        val month = today.get(Calendar.MONTH)
        val day = today.get(Calendar.DAY_OF_MONTH)
        // The Calendar constants keep the zero-based MONTH check correct: January 10 is inside the
        // window and January 11 is not.
        val inWindow = month == Calendar.DECEMBER || (month == Calendar.JANUARY && day <= 10)
        return if (inWindow) NEW_YEAR else null
    }

    /**
     * Its "01-10" until value makes mark return "сезон · до 10 января", which matches the end of
     * the builtIn window.
     */
    val NEW_YEAR = Season(
        "new-year",
        "Новый год",
        "Новый год вдвоём",
        "Свидания и вопросы к концу года",
        "snow",
        "#B7E3FF",
        "01-10",
        listOf("date-25", "date-26", "date-27", "date-28", "date-29"),
        listOf("gratitude", "dreams", "ten-years", "first-years"),
    )
}
