/*
 * Pairs two MutableState holders into a no-argument function. Its invoke passes them, f$0 then
 * f$1, to a static AppActivityKt function and returns the result.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityKtExternalSyntheticLambda202(
    @JvmField val `f$0`: MutableState<*>,
    @JvmField val `f$1`: MutableState<*>,
) : Function0<Any?> {

    override fun invoke(): Any? {
        return AppActivityKt.`$r8$lambda$pph0GIP289A00OjR_BS9sK8byUc`(`f$0`, `f$1`)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>, state1: MutableState<*>): AppActivityKtExternalSyntheticLambda202 {
            return AppActivityKtExternalSyntheticLambda202(state, state1)
        }
    }
}
