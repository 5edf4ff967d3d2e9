/*
 * Turns exportSession on a bound PairViewModel into a zero-argument function value.
 */
package ru.ixnorix.pair

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

private class ExportSessionReference(
    receiver: Any,
) : FunctionReferenceImpl(
    0,
    receiver,
    PairViewModel::class.java,
    "exportSession",
    "exportSession()V",
    0,
),
    Function0<Unit> {
    /**
     * Calls exportSession on the captured receiver and adds nothing else to the call.
     */
    override fun invoke() {
        (receiver as PairViewModel).exportSession()
    }
}
