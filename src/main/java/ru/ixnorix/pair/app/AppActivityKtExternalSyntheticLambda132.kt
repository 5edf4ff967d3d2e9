/*
 * Wraps a single MutableState in a no-argument function. Invoke passes that holder to a static
 * AppActivityKt function and returns the result.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityKtExternalSyntheticLambda132(
    @JvmField val `f$0`: MutableState<*>,
) : Function0<Any?> {

    override fun invoke(): Any? {
        return AppActivityKt.`$r8$lambda$q9anitOBmhTf5jeS0YClCO0sjoA`(`f$0`)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): AppActivityKtExternalSyntheticLambda132 {
            return AppActivityKtExternalSyntheticLambda132(state)
        }
    }
}
