/*
 * Exposes retryLastAction on a bound PairViewModel as a no-argument function value.
 */
package ru.ixnorix.pair

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

private class RetryLastActionReference(
    receiver: Any,
) : FunctionReferenceImpl(
    0,
    receiver,
    PairViewModel::class.java,
    "retryLastAction",
    "retryLastAction()V",
    0,
),
    Function0<Unit> {
    /**
     * Forwards the call on; which action gets retried is decided only inside the view model.
     */
    override fun invoke() {
        (receiver as PairViewModel).retryLastAction()
    }
}
