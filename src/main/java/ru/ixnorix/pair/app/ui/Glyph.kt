/*
 * Fixed set of named glyph constants with no data attached.
 */
package ru.ixnorix.pair.app.ui

enum class Glyph { HEART, RINGS, HOME, CITY, FAR, KID, NO, WAIT, MALE, FEMALE, CAMERA, GALLERY,
    NOREPEAT, NOCARD }
