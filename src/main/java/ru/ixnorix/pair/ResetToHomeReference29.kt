/*
 * Wraps resetToHome on a bound PairViewModel, naming the same method and signature as the other
 * reset wrappers.
 */
package ru.ixnorix.pair

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

private class ResetToHomeReference29(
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
     * Delegates unchanged, so its behaviour is identical to the other resetToHome references.
     */
    override fun invoke() {
        (receiver as PairViewModel).resetToHome()
    }
}
