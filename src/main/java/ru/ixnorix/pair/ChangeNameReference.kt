/*
 * Binds PairViewModel.changeName to one receiver as a one-argument function taking a String.
 */
package ru.ixnorix.pair

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class ChangeNameReference(
    receiver: Any,
) : FunctionReferenceImpl(
    1,
    receiver,
    PairViewModel::class.java,
    "changeName",
    "changeName(Ljava/lang/String;)V",
    0,
),
    Function1<String, Unit> {
    /**
     * The String reaches changeName unchanged, because this wrapper does no trimming or checking.
     */
    override fun invoke(value: String) {
        (receiver as PairViewModel).changeName(value)
    }
}
