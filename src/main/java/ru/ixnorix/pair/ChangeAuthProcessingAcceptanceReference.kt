/*
 * Binds changeAuthProcessingAcceptance on one PairViewModel as a Function1 taking a boolean, with
 * arity 1.
 */
package ru.ixnorix.pair

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class ChangeAuthProcessingAcceptanceReference(
    receiver: Any,
) : FunctionReferenceImpl(
    1,
    receiver,
    PairViewModel::class.java,
    "changeAuthProcessingAcceptance",
    "changeAuthProcessingAcceptance(Z)V",
    0,
),
    Function1<Boolean, Unit> {
    /**
     * Forwards the flag as given, and the receiver cast on each call throws for a receiver of the
     * wrong type.
     */
    override fun invoke(accepted: Boolean) {
        (receiver as PairViewModel).changeAuthProcessingAcceptance(accepted)
    }
}
