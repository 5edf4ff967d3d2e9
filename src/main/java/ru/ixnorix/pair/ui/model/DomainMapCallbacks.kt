/*
 * Handlers take a domain id and the chosen option value, and each defaults to a no-op lambda.
 */
package ru.ixnorix.pair.ui.model

data class DomainMapCallbacks(
    val onDistributionSelected: (String, Int) -> Unit = { _, _ -> },
    val onImportanceSelected: (String, Int) -> Unit = { _, _ -> },
    val onSubmit: () -> Unit = {},
    val onBack: () -> Unit = {},
)
