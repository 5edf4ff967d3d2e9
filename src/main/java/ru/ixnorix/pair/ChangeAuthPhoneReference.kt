/*
 * Binds changeAuthPhone on one PairViewModel as a one-argument String function value.
 */
package ru.ixnorix.pair

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class ChangeAuthPhoneReference(
    receiver: Any,
) : FunctionReferenceImpl(
    1,
    receiver,
    PairViewModel::class.java,
    "changeAuthPhone",
    "changeAuthPhone(Ljava/lang/String;)V",
    0,
),
    Function1<String, Unit> {
    /**
     * The phone text is passed through unchanged, so formatting or filtering is left to the view
     * model.
     */
    override fun invoke(value: String) {
        (receiver as PairViewModel).changeAuthPhone(value)
    }
}
