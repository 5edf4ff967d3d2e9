/*
 * Wraps continueQuiz on a bound PairViewModel as a no-argument function value.
 */
package ru.ixnorix.pair

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

private class ContinueQuizReference(
    receiver: Any,
) : FunctionReferenceImpl(
    0,
    receiver,
    PairViewModel::class.java,
    "continueQuiz",
    "continueQuiz()V",
    0,
),
    Function0<Unit> {
    /**
     * Casts the receiver and calls continueQuiz, and it never touches any other state.
     */
    override fun invoke() {
        (receiver as PairViewModel).continueQuiz()
    }
}
