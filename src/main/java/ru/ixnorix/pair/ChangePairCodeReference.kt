/*
 * Binds changePairCode on one PairViewModel as a one-argument function taking a String, with
 * signature String to void.
 */
package ru.ixnorix.pair

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class ChangePairCodeReference(
    receiver: Any,
) : FunctionReferenceImpl(
    1,
    receiver,
    PairViewModel::class.java,
    "changePairCode",
    "changePairCode(Ljava/lang/String;)V",
    0,
),
    Function1<String, Unit> {
    /**
     * Forwards the String as given, including an empty one, and applies no format check.
     */
    override fun invoke(value: String) {
        (receiver as PairViewModel).changePairCode(value)
    }
}
