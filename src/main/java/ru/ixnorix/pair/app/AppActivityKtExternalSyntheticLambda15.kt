/*
 * Holds an AppViewModel plus three MutableState references. When invoked with no arguments, it
 * calls a static AppActivityKt function with all four.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityKtExternalSyntheticLambda15(
    @JvmField val `f$0`: AppViewModel,
    @JvmField val `f$1`: MutableState<*>,
    @JvmField val `f$2`: MutableState<*>,
    @JvmField val `f$3`: MutableState<*>,
) : Function0<Any?> {

    /**
     * The holders are passed as references, so the target works on the same state objects that
     * were given to create or the constructor.
     */
    override fun invoke(): Any? {
        return AppActivityKt.`$r8$lambda$zchNoNBAXlvnsiwEpqS0he76cdI`(`f$0`, `f$1`, `f$2`, `f$3`)
    }

    companion object {
        @JvmStatic
        fun create(
            model: AppViewModel,
            state: MutableState<*>,
            state1: MutableState<*>,
            state2: MutableState<*>,
        ): AppActivityKtExternalSyntheticLambda15 {
            return AppActivityKtExternalSyntheticLambda15(model, state, state1, state2)
        }
    }
}
