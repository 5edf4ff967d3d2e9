/*
 * Holds the setup screen's form fields, consent flags and submission status as immutable
 * PairScreenUiState.
 */
package ru.ixnorix.pair.ui.model

data class SetupUiState(
    val journey: PairJourney,
    val name: String = "",
    val pairCode: String? = null,
    val processingConsent: Boolean = false,
    val processingConsentAlreadyAccepted: Boolean = false,
    val sensitiveConsent: Boolean = false,
    val sensitiveDomainEnabled: Boolean = true,
    val analyticsConsent: Boolean = false,
    val isSubmitting: Boolean = false,
    val errorMessage: String? = null,
) : PairScreenUiState {
    /**
     * True only with processing consent and no submit running; sensitive and analytics consent
     * never block continuing.
     */
    val canContinue: Boolean
        get() = processingConsent && !isSubmitting
}
