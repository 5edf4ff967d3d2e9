/*
 * Groups Likert items and decision domains with their separate answer-scale label lists.
 */
package ru.ixnorix.pair.data.model

data class Questionnaire(
    val likert: List<LikertItem>,
    val domains: List<DecisionDomain>,
    val likertLabels: List<String>,
    val distributionLabels: List<String>,
    val importanceLabels: List<String>,
)
