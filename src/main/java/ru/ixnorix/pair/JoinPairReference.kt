/*
 * Wraps joinPair on a held PairViewModel as a zero-argument Function0<Unit>.
 */
package ru.ixnorix.pair

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

private class JoinPairReference(
    receiver: Any,
) : FunctionReferenceImpl(
    0,
    receiver,
    PairViewModel::class.java,
    "joinPair",
    "joinPair()V",
    0,
),
    Function0<Unit> {
    /**
     * Casts the stored receiver and calls joinPair with no arguments.
     */
    override fun invoke() {
        (receiver as PairViewModel).joinPair()
    }
}
