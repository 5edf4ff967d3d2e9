/*
 * Binds PairViewModel.leaveSetup to one receiver as a no-argument function value.
 */
package ru.ixnorix.pair

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

private class LeaveSetupReference(
    receiver: Any,
) : FunctionReferenceImpl(
    0,
    receiver,
    PairViewModel::class.java,
    "leaveSetup",
    "leaveSetup()V",
    0,
),
    Function0<Unit> {
    /**
     * Delegates directly, and any result other than Unit is discarded.
     */
    override fun invoke() {
        (receiver as PairViewModel).leaveSetup()
    }
}
