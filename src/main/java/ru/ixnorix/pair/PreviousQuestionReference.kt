/*
 * Exposes previousQuestion on one PairViewModel as a zero-argument Function0<Unit>.
 */
package ru.ixnorix.pair

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

private class PreviousQuestionReference(
    receiver: Any,
) : FunctionReferenceImpl(
    0,
    receiver,
    PairViewModel::class.java,
    "previousQuestion",
    "previousQuestion()V",
    0,
),
    Function0<Unit> {
    /**
     * Delegates to the bound view model unchanged, with nothing added before or after the call.
     */
    override fun invoke() {
        (receiver as PairViewModel).previousQuestion()
    }
}
