/*
 * One domain's two choices, each null until picked; the domain is complete only when both are set.
 */
package ru.ixnorix.pair.ui.model

data class DomainDecisionUi(
    val id: String,
    val title: String,
    val distribution: Int? = null,
    val importance: Int? = null,
) {
    val isComplete: Boolean get() = distribution != null && importance != null
}
