/*
 * Defines the tile sections, each pairing a caption with a MockIcon and a background fill colour.
 * Several entries share the same icon (HEART, CALENDAR and SMILE each appear more than once), so
 * only the enum constant tells sections apart. Entries keep their declaration order, which ordinal
 * and entries follow.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.ui.graphics.Color

/**
 * Разделы-тайлы: подпись, иконка и цвет фона.
 */
enum class TileSection(
    val label: String,
    val icon: MockIcon,
    /** Фон тайла. */
    val fill: Color,
) {
    /**
     * Each Color takes a 0xAARRGGBB literal, and the alpha byte is FF in every entry, so every
     * fill is fully opaque.
     */
    DECK("Колода", MockIcon.TOGETHER, Color(0xFF72D2FF)),
    GAME("Игра", MockIcon.DICE, Color(0xFFFFC94D)),
    QUIZ("Квиз", MockIcon.QUIZ, Color(0xFFB9A7F5)),
    DATE("Свидание", MockIcon.GLASSES, Color(0xFFFF9FCB)),
    MOOD("Настроение", MockIcon.SMILE, Color(0xFF8EE3B5)),
    MAP("Карта пары", MockIcon.WE, Color(0xFF9DB4FF)),
    ONE_PHONE("Один телефон", MockIcon.PHONE, Color(0xFFFFB27A)),
    THINK("Думаю о вас", MockIcon.HEART, Color(0xFFFF9B8A)),
    INVITE("Пара", MockIcon.INVITE, Color(0xFFE0C3FF)),
    PAIR_DATES("Даты пары", MockIcon.CALENDAR, Color(0xFF7FE0D8)),
    TALK("Разговор", MockIcon.TALK, Color(0xFFC9E77A)),
    NEW_YEAR("Новый год", MockIcon.SNOW, Color(0xFFB7E3FF)),
    VALENTINE("14 февраля", MockIcon.HEART, Color(0xFFFFC9DF)),
    WEEKEND("Выходные", MockIcon.CALENDAR, Color(0xFFBFDDFF)),
    SPRING("Весна", MockIcon.SMILE, Color(0xFFB8EBD3)),
    WEEK("Неделя вдвоём", MockIcon.CHECK, Color(0xFFFFD3BF)),
    LAUGH("1 апреля", MockIcon.SMILE, Color(0xFFFFE08A)),
    SUMMER("Лето", MockIcon.CALENDAR, Color(0xFFAEE3F0)),
    FAMILY("Семья", MockIcon.HEART_DAYS, Color(0xFFD9F2C4)),
    AUTUMN("Осень", MockIcon.CALENDAR, Color(0xFFFFC79A)),
    PARENTS("Родители", MockIcon.HEART, Color(0xFFFFD1C2)),
}
