/*
 * Binds returnToLastQuestion on one PairViewModel as a callable Function0 with arity zero.
 */
package ru.ixnorix.pair

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

private class ReturnToLastQuestionReference(
    receiver: Any,
) : FunctionReferenceImpl(
    0,
    receiver,
    PairViewModel::class.java,
    "returnToLastQuestion",
    "returnToLastQuestion()V",
    0,
),
    Function0<Unit> {
    /**
     * Calls through to the captured receiver, which is cast again on every invocation.
     */
    override fun invoke() {
        (receiver as PairViewModel).returnToLastQuestion()
    }
}
