/*
 * Wraps deleteSession on a held PairViewModel as a no-argument Function0<Unit>.
 */
package ru.ixnorix.pair

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

private class DeleteSessionReference(
    receiver: Any,
) : FunctionReferenceImpl(
    0,
    receiver,
    PairViewModel::class.java,
    "deleteSession",
    "deleteSession()V",
    0,
),
    Function0<Unit> {
    /**
     * Forwards straight to the view model, with no confirmation step added in this wrapper.
     */
    override fun invoke() {
        (receiver as PairViewModel).deleteSession()
    }
}
