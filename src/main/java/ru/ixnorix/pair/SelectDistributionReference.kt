/*
 * Binds selectDistribution on a PairViewModel as a two-argument function taking a String key and
 * an Int index.
 */
package ru.ixnorix.pair

import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl

private class SelectDistributionReference(
    receiver: Any,
) : FunctionReferenceImpl(
    2,
    receiver,
    PairViewModel::class.java,
    "selectDistribution",
    "selectDistribution(Ljava/lang/String;I)V",
    0,
),
    Function2<String, Int, Unit> {
    /**
     * The arity 2 passed to the superclass has to match Function2; the arguments are forwarded in
     * the same order.
     */
    override fun invoke(key: String, index: Int) {
        (receiver as PairViewModel).selectDistribution(key, index)
    }
}
