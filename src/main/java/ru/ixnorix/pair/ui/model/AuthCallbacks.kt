/*
 * Bundles the auth screen's event handlers; each defaults to a no-op, so callers pass only those
 * they handle.
 */
package ru.ixnorix.pair.ui.model

data class AuthCallbacks(
    val onPhoneChanged: (String) -> Unit = {},
    val onCodeChanged: (String) -> Unit = {},
    val onAgeAndTermsChanged: (Boolean) -> Unit = {},
    val onProcessingChanged: (Boolean) -> Unit = {},
    val onContinue: () -> Unit = {},
    val onResendCode: () -> Unit = {},
    val onBack: () -> Unit = {},
)
