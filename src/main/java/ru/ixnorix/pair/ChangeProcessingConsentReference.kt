/*
 * Wraps changeProcessingConsent on a bound PairViewModel as a Function1<Boolean, Unit>, declaring
 * arity 1 and a boolean parameter.
 */
package ru.ixnorix.pair

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class ChangeProcessingConsentReference(
    receiver: Any,
) : FunctionReferenceImpl(
    1,
    receiver,
    PairViewModel::class.java,
    "changeProcessingConsent",
    "changeProcessingConsent(Z)V",
    0,
),
    Function1<Boolean, Unit> {
    /**
     * The flag is forwarded unchanged, and the Z in the declared signature matches this primitive
     * boolean.
     */
    override fun invoke(enabled: Boolean) {
        (receiver as PairViewModel).changeProcessingConsent(enabled)
    }
}
