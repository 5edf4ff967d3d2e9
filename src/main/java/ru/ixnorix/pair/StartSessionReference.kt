/*
 * Wraps startSession on a bound PairViewModel as a zero-argument Function0<Unit>.
 */
package ru.ixnorix.pair

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

private class StartSessionReference(
    receiver: Any,
) : FunctionReferenceImpl(
    0,
    receiver,
    PairViewModel::class.java,
    "startSession",
    "startSession()V",
    0,
),
    Function0<Unit> {
    /**
     * Each call reaches the same view model instance that was captured at construction.
     */
    override fun invoke() {
        (receiver as PairViewModel).startSession()
    }
}
