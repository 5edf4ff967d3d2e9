/*
 * Turns leaveAuthentication on a held PairViewModel into a Function0 value whose declared arity is
 * zero.
 */
package ru.ixnorix.pair

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

private class LeaveAuthenticationReference(
    receiver: Any,
) : FunctionReferenceImpl(
    0,
    receiver,
    PairViewModel::class.java,
    "leaveAuthentication",
    "leaveAuthentication()V",
    0,
),
    Function0<Unit> {
    /**
     * Forwards straight to the bound view model, adding no logic of its own.
     */
    override fun invoke() {
        (receiver as PairViewModel).leaveAuthentication()
    }
}
