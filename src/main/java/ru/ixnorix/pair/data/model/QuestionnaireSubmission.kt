/*
 * Carries integer answers and per-domain answers, each keyed by a string.
 */
package ru.ixnorix.pair.data.model

data class QuestionnaireSubmission(
    val answers: Map<String, Int>,
    val domains: Map<String, DomainAnswer>,
)
