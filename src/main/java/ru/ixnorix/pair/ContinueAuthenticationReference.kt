/*
 * Exposes continueAuthentication on a bound PairViewModel as a zero-argument function value.
 */
package ru.ixnorix.pair

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

private class ContinueAuthenticationReference(
    receiver: Any,
) : FunctionReferenceImpl(
    0,
    receiver,
    PairViewModel::class.java,
    "continueAuthentication",
    "continueAuthentication()V",
    0,
),
    Function0<Unit> {
    /**
     * Delegates to continueAuthentication on the captured receiver, adding no arguments or checks.
     */
    override fun invoke() {
        (receiver as PairViewModel).continueAuthentication()
    }
}
