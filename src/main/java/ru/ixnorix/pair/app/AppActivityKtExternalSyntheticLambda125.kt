/*
 * Binds a no-argument function and a MutableState into a new no-argument function. Invoking it
 * passes both, unchanged and in field order, to a static AppActivityKt function and returns its
 * result.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityKtExternalSyntheticLambda125(
    @JvmField val `f$0`: Function0<*>,
    @JvmField val `f$1`: MutableState<*>,
) : Function0<Any?> {

    override fun invoke(): Any? {
        return AppActivityKt.`$r8$lambda$uBSQsaNWHOBQ9_604fTwJub0Mf4`(`f$0`, `f$1`)
    }

    companion object {
        @JvmStatic
        fun create(function: Function0<*>, state: MutableState<*>): AppActivityKtExternalSyntheticLambda125 {
            return AppActivityKtExternalSyntheticLambda125(function, state)
        }
    }
}
