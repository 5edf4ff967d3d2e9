/*
 * Exposes changeAnalyticsConsent on a held PairViewModel as a one-argument Boolean function value.
 */
package ru.ixnorix.pair

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class ChangeAnalyticsConsentReference(
    receiver: Any,
) : FunctionReferenceImpl(
    1,
    receiver,
    PairViewModel::class.java,
    "changeAnalyticsConsent",
    "changeAnalyticsConsent(Z)V",
    0,
),
    Function1<Boolean, Unit> {
    /**
     * Hands the flag to the bound receiver as given; the receiver cast runs on every call.
     */
    override fun invoke(enabled: Boolean) {
        (receiver as PairViewModel).changeAnalyticsConsent(enabled)
    }
}
