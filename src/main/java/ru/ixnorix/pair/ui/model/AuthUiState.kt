/*
 * Holds the immutable auth screen state across all steps; canContinue derives from the current
 * step whether continuing is allowed.
 */
package ru.ixnorix.pair.ui.model

data class AuthUiState(
    val step: AuthStep = AuthStep.Phone,
    val phoneDigits: String = "",
    val phoneHint: String? = null,
    val code: String = "",
    val termsVersion: String? = null,
    val processingVersion: String? = null,
    val termsUrl: String? = null,
    val processingUrl: String? = null,
    val ageAndTermsAccepted: Boolean = false,
    val processingAccepted: Boolean = false,
    val retryAfterSeconds: Long? = null,
    val isSubmitting: Boolean = false,
    val errorMessage: String? = null,
) : PairScreenUiState {
    val canContinue: Boolean
        get() = when (step) {
            // Exactly ten phone digits are required; nine or eleven give false.
            AuthStep.Phone -> phoneDigits.length == 10 && !isSubmitting
            AuthStep.Code -> code.length == 6 && !isSubmitting
            // Legal needs both consents, and isSubmitting blocks every step.
            AuthStep.Legal -> ageAndTermsAccepted && processingAccepted && !isSubmitting
        }
}
