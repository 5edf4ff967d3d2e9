/*
 * Exposes resetToHome on a held PairViewModel as a Function0<Unit> with arity zero.
 */
package ru.ixnorix.pair

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

private class ResetToHomeReference36(
    receiver: Any,
) : FunctionReferenceImpl(
    0,
    receiver,
    PairViewModel::class.java,
    "resetToHome",
    "resetToHome()V",
    0,
),
    Function0<Unit> {
    /**
     * Casts the receiver and calls resetToHome; a receiver of another type throws
     * ClassCastException.
     */
    override fun invoke() {
        (receiver as PairViewModel).resetToHome()
    }
}
