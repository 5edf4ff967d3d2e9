/*
 * Exposes refreshReport on a held PairViewModel as a no-argument Function0<Unit>.
 */
package ru.ixnorix.pair

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

private class RefreshReportReference(
    receiver: Any,
) : FunctionReferenceImpl(
    0,
    receiver,
    PairViewModel::class.java,
    "refreshReport",
    "refreshReport()V",
    0,
),
    Function0<Unit> {
    /**
     * Delegates to the bound view model; repeated calls each reach refreshReport again.
     */
    override fun invoke() {
        (receiver as PairViewModel).refreshReport()
    }
}
