/*
 * Binds PairViewModel.resendPhoneCode to one receiver as a no-argument function value.
 */
package ru.ixnorix.pair

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

private class ResendPhoneCodeReference(
    receiver: Any,
) : FunctionReferenceImpl(
    0,
    receiver,
    PairViewModel::class.java,
    "resendPhoneCode",
    "resendPhoneCode()V",
    0,
),
    Function0<Unit> {
    /**
     * Casts the stored receiver on each call, so a receiver of another type throws
     * ClassCastException.
     */
    override fun invoke() {
        (receiver as PairViewModel).resendPhoneCode()
    }
}
