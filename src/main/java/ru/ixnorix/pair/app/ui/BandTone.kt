/*
 * Gives each block tone two packed ARGB colours, one per light and dark theme; Long is used
 * because 0xFF-alpha literals exceed Int.
 */
package ru.ixnorix.pair.app.ui

/** Тон блока: пара цветов ARGB — light и dark. */
enum class BandTone(val light: Long, val dark: Long) {
    /**
     * Every entry has alpha 0xFF, so all tones are fully opaque.
     */
    LILAC(0xFFEFEAFF, 0xFF22234A),  // сиреневый
    SKY(0xFFE6F1FF, 0xFF1B2A47),    // небесный
    BUTTER(0xFFFFF6DA, 0xFF2E2B38), // сливочно-жёлтый
    ROSE(0xFFFDEBF2, 0xFF34233F),   // розовый
    MINT(0xFFE4F5EE, 0xFF18302E),   // мятный
    PEACH(0xFFFFEDE3, 0xFF36283A),  // персиковый
}
