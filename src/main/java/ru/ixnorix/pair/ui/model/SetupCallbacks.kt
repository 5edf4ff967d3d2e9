/*
 * Groups the setup screen's event handlers; each one defaults to a no-op, so callers pass only
 * what they use.
 */
package ru.ixnorix.pair.ui.model

data class SetupCallbacks(
    val onNameChanged: (String) -> Unit = {},
    val onProcessingConsentChanged: (Boolean) -> Unit = {},
    val onSensitiveConsentChanged: (Boolean) -> Unit = {},
    val onAnalyticsConsentChanged: (Boolean) -> Unit = {},
    val onContinue: () -> Unit = {},
    val onBack: () -> Unit = {},
)
