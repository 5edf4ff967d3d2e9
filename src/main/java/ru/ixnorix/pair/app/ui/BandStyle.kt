/*
 * Lists the selectable band looks, each with the caption shown for it; declaration order fixes
 * each entry's ordinal and its position in the entries list.
 */
package ru.ixnorix.pair.app.ui

/**
 * Стиль полосы; label — подпись варианта.
 */
enum class BandStyle(val label: String) {
    /**
     * Baseline entry, kept first, so its ordinal is zero.
     */
    NONE("Сейчас: ровная пастель"),
    TONAL("1. Тональные поверхности"),
    ORBS("2. Световые пятна"),
    GLASS("3. Стекло"),
    DAYTIME("4. По времени суток"),
    DOODLE("5. Рисованная линия"),
    /**
     * White and spot variants number their own captions, apart from the first five.
     */
    WHITE_SHEET("Белый 1. Чистый лист"),
    WHITE_CARDS("Белый 2. Карточки"),
    WHITE_EDGE("Белый 3. Цветная кромка"),
    SPOT_CORNER("Пятна 1. Свет из угла"),
    SPOT_MESH("Пятна 2. Сетка пятен"),
    SPOT_HEADER("Пятна 3. Свет за заголовком"),
}
