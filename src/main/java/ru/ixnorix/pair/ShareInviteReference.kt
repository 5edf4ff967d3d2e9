/*
 * Turns shareInvite on a held PairViewModel into a callable Function0 with arity zero.
 */
package ru.ixnorix.pair

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

private class ShareInviteReference(
    receiver: Any,
) : FunctionReferenceImpl(
    0,
    receiver,
    PairViewModel::class.java,
    "shareInvite",
    "shareInvite()V",
    0,
),
    Function0<Unit> {
    /**
     * Forwards the call to the bound receiver without any arguments.
     */
    override fun invoke() {
        (receiver as PairViewModel).shareInvite()
    }
}
