/*
 * Turns submitQuestionnaire on a bound PairViewModel into a zero-argument function value.
 */
package ru.ixnorix.pair

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

private class SubmitQuestionnaireReference(
    receiver: Any,
) : FunctionReferenceImpl(
    0,
    receiver,
    PairViewModel::class.java,
    "submitQuestionnaire",
    "submitQuestionnaire()V",
    0,
),
    Function0<Unit> {
    /**
     * Forwards directly, so when submission happens is left entirely to the caller.
     */
    override fun invoke() {
        (receiver as PairViewModel).submitQuestionnaire()
    }
}
