/*
 * Turns an AppViewModel and three MutableState holders into a no-argument function that forwards
 * them, unchanged, to a static AppActivityKt function.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityKtExternalSyntheticLambda18(
    @JvmField val `f$0`: AppViewModel,
    @JvmField val `f$1`: MutableState<*>,
    @JvmField val `f$2`: MutableState<*>,
    @JvmField val `f$3`: MutableState<*>,
) : Function0<Any?> {

    override fun invoke(): Any? {
        return AppActivityKt.`$r8$lambda$qkh9_GAtVeQ6o2YJXMBrm7QAPHc`(`f$0`, `f$1`, `f$2`, `f$3`)
    }

    companion object {
        /**
         * create only calls the constructor, so both build the same kind of instance. Its
         * parameters state, state1 and state2 map to f$1, f$2 and f$3.
         */
        @JvmStatic
        fun create(
            model: AppViewModel,
            state: MutableState<*>,
            state1: MutableState<*>,
            state2: MutableState<*>,
        ): AppActivityKtExternalSyntheticLambda18 {
            return AppActivityKtExternalSyntheticLambda18(model, state, state1, state2)
        }
    }
}
