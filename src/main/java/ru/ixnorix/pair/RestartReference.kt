/*
 * Binds PairViewModel.restart to one receiver as a callable with arity zero.
 */
package ru.ixnorix.pair

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

private class RestartReference(
    receiver: Any,
) : FunctionReferenceImpl(
    0,
    receiver,
    PairViewModel::class.java,
    "restart",
    "restart()V",
    0,
),
    Function0<Unit> {
    /**
     * Delegates directly to restart on the bound view model.
     */
    override fun invoke() {
        (receiver as PairViewModel).restart()
    }
}
