/*
 * Stores one MutableState and forwards it, on each call with no arguments, to a static function of
 * AppActivityKt.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function0

class AppActivityKtExternalSyntheticLambda283(mutableState: MutableState<*>) : Function0<Any?> {
    @JvmField val `f$0`: MutableState<*> = mutableState

    override fun invoke(): Any? {
        // The same state object goes out on every call, so repeated calls all work on one shared
        // state.
        return AppActivityKt.`$r8$lambda$oSpBf7ENGxc1flf_nG0x32icFuc`(this.`f$0`)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): AppActivityKtExternalSyntheticLambda283 {
            return AppActivityKtExternalSyntheticLambda283(mutableState)
        }
    }
}
