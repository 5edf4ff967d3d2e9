/*
 * Turns changeAuthCode on a bound PairViewModel into a Function1<String, Unit> with arity 1.
 */
package ru.ixnorix.pair

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class ChangeAuthCodeReference(
    receiver: Any,
) : FunctionReferenceImpl(
    1,
    receiver,
    PairViewModel::class.java,
    "changeAuthCode",
    "changeAuthCode(Ljava/lang/String;)V",
    0,
),
    Function1<String, Unit> {
    /**
     * Forwards each code value as given, including partial or empty input.
     */
    override fun invoke(value: String) {
        (receiver as PairViewModel).changeAuthCode(value)
    }
}
