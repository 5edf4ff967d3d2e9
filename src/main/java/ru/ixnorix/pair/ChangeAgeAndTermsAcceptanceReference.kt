/*
 * Wraps changeAgeAndTermsAcceptance on a held PairViewModel as a one-argument Boolean function,
 * with signature (Z)V.
 */
package ru.ixnorix.pair

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class ChangeAgeAndTermsAcceptanceReference(
    receiver: Any,
) : FunctionReferenceImpl(
    1,
    receiver,
    PairViewModel::class.java,
    "changeAgeAndTermsAcceptance",
    "changeAgeAndTermsAcceptance(Z)V",
    0,
),
    Function1<Boolean, Unit> {
    /**
     * Hands the accepted flag to the bound receiver unchanged; both true and false go through the
     * same path.
     */
    override fun invoke(accepted: Boolean) {
        (receiver as PairViewModel).changeAgeAndTermsAcceptance(accepted)
    }
}
