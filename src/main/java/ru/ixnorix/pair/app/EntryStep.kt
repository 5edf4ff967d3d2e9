/*
 * Lists the screens of the entry flow that EntryState.step selects; a default EntryState starts at
 * ONBOARDING, and other steps are reached by copying.
 */
package ru.ixnorix.pair.app

enum class EntryStep {
    /** Онбординг: короткий ознакомительный экран перед входом. */
    ONBOARDING,
    /** Выбор: создать пару или ввести код приглашения. */
    CHOOSE,
    /** Ввод кода приглашения от партнёра. */
    INVITE_CODE,
    /** Превью приглашения. */
    JOIN_PREVIEW,
    EMAIL, CODE, CONSENT, ABOUT, PHOTO, GENDER,
    /** Возраст меньше допустимого. */
    UNDER_AGE,
    /** Смена пары. */
    SWITCH,
}
