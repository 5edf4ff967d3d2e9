/*
 * Holds two MutableState references. Each invoke calls a static AppActivityKt function with both,
 * in declaration order, and returns what that function returns.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityKtExternalSyntheticLambda204(
    @JvmField val `f$0`: MutableState<*>,
    @JvmField val `f$1`: MutableState<*>,
) : Function0<Any?> {

    override fun invoke(): Any? {
        return AppActivityKt.`$r8$lambda$myKEZ2o1OsMYmPPlEHvjYXxkgQk`(`f$0`, `f$1`)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>, state1: MutableState<*>): AppActivityKtExternalSyntheticLambda204 {
            return AppActivityKtExternalSyntheticLambda204(state, state1)
        }
    }
}
