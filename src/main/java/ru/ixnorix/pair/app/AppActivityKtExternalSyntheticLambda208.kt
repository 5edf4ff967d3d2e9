/*
 * Pairs two MutableState holders into a no-argument function. Invoke forwards them in field order
 * to a static AppActivityKt function and hands back its result unchanged.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityKtExternalSyntheticLambda208(
    @JvmField val `f$0`: MutableState<*>,
    @JvmField val `f$1`: MutableState<*>,
) : Function0<Any?> {

    override fun invoke(): Any? {
        return AppActivityKt.`$r8$lambda$oYOaLWTNcShzVJ0Xoysbwu92WPc`(`f$0`, `f$1`)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>, state1: MutableState<*>): AppActivityKtExternalSyntheticLambda208 {
            return AppActivityKtExternalSyntheticLambda208(state, state1)
        }
    }
}
