/*
 * Screen state for the domain list and its choice options, deriving how many domains are done and
 * whether submission is allowed.
 */
package ru.ixnorix.pair.ui.model

data class DomainMapUiState(
    val domains: List<DomainDecisionUi>,
    val distributionOptions: List<ChoiceOptionUi>,
    val importanceOptions: List<ChoiceOptionUi>,
    val progress: RuntimeProgressUi,
    val validationMessage: String? = null,
    val isSubmitting: Boolean = false,
) : PairScreenUiState {
    val completedDomains: Int get() = domains.count { it.isComplete }
    /**
     * An empty list never allows submit; with 3 domains of which 2 are complete, this is false.
     */
    val canSubmit: Boolean get() = domains.isNotEmpty() && domains.all { it.isComplete } && !isSubmitting
}
