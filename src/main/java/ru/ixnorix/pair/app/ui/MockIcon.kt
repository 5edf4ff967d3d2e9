/*
 * Named icon identifiers, one constant per icon.
 */
package ru.ixnorix.pair.app.ui

enum class MockIcon {
    TODAY, TOGETHER, WE, PROFILE, SHIELD, MORE, BACK, CLOSE, HEART_DAYS, LOCK, TALK, CHECK,
    CALENDAR, BELL, SNOW, DICE, QUIZ, GLASSES, SMILE, PHONE, HEART, INVITE, GEAR,
}
