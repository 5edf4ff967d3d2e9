/*
 * Holds an AppViewModel and a MutableState and exposes them as a no-argument function. That
 * function forwards both to a static AppActivityKt function and returns its result.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityKtExternalSyntheticLambda2(
    @JvmField val `f$0`: AppViewModel,
    @JvmField val `f$1`: MutableState<*>,
) : Function0<Any?> {

    override fun invoke(): Any? {
        return AppActivityKt.`$r8$lambda$94FqM_4Eu6MdYh6hRoq_494FDMA`(`f$0`, `f$1`)
    }

    companion object {
        @JvmStatic
        fun create(model: AppViewModel, state: MutableState<*>): AppActivityKtExternalSyntheticLambda2 {
            return AppActivityKtExternalSyntheticLambda2(model, state)
        }
    }
}
