/*
 * Exposes the view model's questionnaire retry as a plain callback reference.
 */
package ru.ixnorix.pair

internal fun PairViewModel.handleQuestionnaireRetry(): () -> Unit = this::retryQuestionnaire
