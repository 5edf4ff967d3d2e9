/*
 * Declaration order sets each tab's ordinal, so reordering entries changes ordinal values and
 * entries order.
 */
package ru.ixnorix.pair.app

/** Вкладки карты и их заголовки. */
enum class MapTab(val title: String) {
    MAIN("Главное"),
    WELLBEING("Самочувствие"),
    ROLES("Роли"),
    DOMAINS("Сферы"),
    WORDS("Слова"),
    INTIMACY("Близость")
}
