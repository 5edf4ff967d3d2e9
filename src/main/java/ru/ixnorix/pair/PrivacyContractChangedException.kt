/*
 * Defines an IllegalStateException carrying a fixed, user-facing message about updated
 * data-processing terms.
 */
package ru.ixnorix.pair

internal class PrivacyContractChangedException : IllegalStateException(
    "Условия обработки данных обновились. Продолжите в веб-версии Pair до обновления приложения."
)
