/*
 * Enumerates the setup wizard's screens from PAUSE to TOGETHER_OPEN, and SetupUi starts at PAUSE.
 */
package ru.ixnorix.pair.app

/** Шаги мастера настройки. */
enum class SetupStep {
    PAUSE,
    PARTNER_NAME,
    SINCE,
    STATUS,
    LIVING,
    CHILDREN,
    WISHES,
    INVITE,
    NOTIFY,
    MAILING,
    SOURCE,
    BEFORE_AFTER,
    PAYWALL,
    REVIEW,
    TOGETHER_OPEN,
}
