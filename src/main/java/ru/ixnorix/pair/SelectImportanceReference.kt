/*
 * Wraps selectImportance on a held PairViewModel as a Function2 taking a key and an index.
 */
package ru.ixnorix.pair

import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl

private class SelectImportanceReference(
    receiver: Any,
) : FunctionReferenceImpl(
    2,
    receiver,
    PairViewModel::class.java,
    "selectImportance",
    "selectImportance(Ljava/lang/String;I)V",
    0,
),
    Function2<String, Int, Unit> {
    /**
     * Passes key and index in their given order, with no validation done by this wrapper.
     */
    override fun invoke(key: String, index: Int) {
        (receiver as PairViewModel).selectImportance(key, index)
    }
}
