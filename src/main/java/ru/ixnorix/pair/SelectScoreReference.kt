/*
 * Binds PairViewModel.selectScore as a one-argument Int function, declared with arity 1 and
 * signature (I)V.
 */
package ru.ixnorix.pair

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class SelectScoreReference(
    receiver: Any,
) : FunctionReferenceImpl(
    1,
    receiver,
    PairViewModel::class.java,
    "selectScore",
    "selectScore(I)V",
    0,
),
    Function1<Int, Unit> {
    /**
     * Passes the index on with no range check here; for example, -1 reaches selectScore as -1.
     */
    override fun invoke(index: Int) {
        (receiver as PairViewModel).selectScore(index)
    }
}
