/*
 * Holds a single MutableState and exposes it as a no-argument function that forwards that state to
 * a static function of AppActivityKt.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function0

class AppActivityKtExternalSyntheticLambda273(mutableState: MutableState<*>) : Function0<Any?> {
    @JvmField val `f$0`: MutableState<*> = mutableState

    override fun invoke(): Any? {
        // No value is computed here; the result is whatever the target returns, passed back
        // untouched.
        return AppActivityKt.`$r8$lambda$_6TFKcuQ_xySKe5bBuJoH1_oC2g`(this.`f$0`)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): AppActivityKtExternalSyntheticLambda273 {
            return AppActivityKtExternalSyntheticLambda273(mutableState)
        }
    }
}
