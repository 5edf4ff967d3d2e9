/*
 * Captures a MutableState, an AppViewModel and two more MutableState holders, and exposes them as
 * a no-argument function that forwards all four to a static AppActivityKt function.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityKtExternalSyntheticLambda128(
    @JvmField val `f$0`: MutableState<*>,
    @JvmField val `f$1`: AppViewModel,
    @JvmField val `f$2`: MutableState<*>,
    @JvmField val `f$3`: MutableState<*>,
) : Function0<Any?> {

    /**
     * Three arguments share the MutableState type, so only their position ties f$0, f$2 and f$3 to
     * the right target parameters; a swap would still compile.
     */
    override fun invoke(): Any? {
        return AppActivityKt.`$r8$lambda$RrhrhU3OzryGbKUBUbT6q9w3BwM`(`f$0`, `f$1`, `f$2`, `f$3`)
    }

    companion object {
        @JvmStatic
        fun create(
            state: MutableState<*>,
            model: AppViewModel,
            state1: MutableState<*>,
            state2: MutableState<*>,
        ): AppActivityKtExternalSyntheticLambda128 {
            return AppActivityKtExternalSyntheticLambda128(state, model, state1, state2)
        }
    }
}
