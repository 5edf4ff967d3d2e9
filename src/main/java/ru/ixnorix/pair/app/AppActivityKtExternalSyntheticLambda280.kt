/*
 * Holds one MutableState and presents it as a no-argument function that forwards the state to a
 * static function of AppActivityKt.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function0

class AppActivityKtExternalSyntheticLambda280(mutableState: MutableState<*>) : Function0<Any?> {
    @JvmField val `f$0`: MutableState<*> = mutableState

    override fun invoke(): Any? {
        return AppActivityKt.`$r8$lambda$zxGxx_Phqv1TBEfnOsaYr33uZXw`(this.`f$0`)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): AppActivityKtExternalSyntheticLambda280 {
            return AppActivityKtExternalSyntheticLambda280(mutableState)
        }
    }
}
