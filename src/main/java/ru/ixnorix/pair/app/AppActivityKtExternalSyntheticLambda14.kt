/*
 * Binds an AppViewModel and three MutableState holders into a no-argument function. Its invoke
 * forwards all four to a static AppActivityKt function and returns the result.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityKtExternalSyntheticLambda14(
    @JvmField val `f$0`: AppViewModel,
    @JvmField val `f$1`: MutableState<*>,
    @JvmField val `f$2`: MutableState<*>,
    @JvmField val `f$3`: MutableState<*>,
) : Function0<Any?> {

    /**
     * The three holders share one type, so swapping any of f$1 to f$3 would still compile but
     * would hand the target the wrong state.
     */
    override fun invoke(): Any? {
        return AppActivityKt.`$r8$lambda$_p8ArpwsRH8fu9jcOSz__vGE34o`(`f$0`, `f$1`, `f$2`, `f$3`)
    }

    companion object {
        @JvmStatic
        fun create(
            model: AppViewModel,
            state: MutableState<*>,
            state1: MutableState<*>,
            state2: MutableState<*>,
        ): AppActivityKtExternalSyntheticLambda14 {
            return AppActivityKtExternalSyntheticLambda14(model, state, state1, state2)
        }
    }
}
