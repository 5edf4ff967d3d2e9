/*
 * Binds PairViewModel.resetToHome to one receiver as a no-argument function value.
 */
package ru.ixnorix.pair

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

private class ResetToHomeReference28(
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
     * Forwards to resetToHome on the receiver that was captured at construction.
     */
    override fun invoke() {
        (receiver as PairViewModel).resetToHome()
    }
}
