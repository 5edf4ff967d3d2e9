/*
 * Holds the privacy disclosure values as read-only fields, with data-class equality and copy
 * generated from all nine properties.
 */
package ru.ixnorix.pair.data.model

data class PrivacyInfo(
    val consentVersion: String,
    val retentionDays: Int,
    val collectsEmail: Boolean,
    val storesRawAnswersForNewSessions: Boolean,
    val sessionTokensStoredAsHashes: Boolean,
    val analyticsOptional: Boolean,
    val analyticsProviders: List<String>,
    val analyticsReceivesAnswers: Boolean,
    val webvisorEnabled: Boolean,
)
