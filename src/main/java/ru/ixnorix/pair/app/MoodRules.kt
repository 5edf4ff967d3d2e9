/*
 * Fixed table of five shared states, each a key, a Russian label and an ARGB tint; lookups go by
 * key through of.
 */
package ru.ixnorix.pair.app

/** Общее состояние пары: ключ, подпись и тон карточки. */
object MoodRules {
    /** Пять состояний. */
    val STATES = listOf(
        State("easy", "Легко", tint = 0xFFFFE08A),
        State("good", "Хорошо", tint = 0xFFC3EDD4),
        State("even", "Ровно", tint = 0xFFD6E8FF),
        State("tired", "Устало", tint = 0xFFE6DEFF),
        State("heavy", "Тяжело", tint = 0xFFE0E2EA),
    )

    data class State(val key: String, val label: String, val tint: Long)

    /**
     * A null or unknown key gives null.
     */
    fun of(key: String?): State? = STATES.firstOrNull { it.key == key }
}
