/*
 * Wraps two MutableState objects as a no-argument function that passes both to a static function
 * of AppActivityKt.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function0

class AppActivityKtExternalSyntheticLambda275(mutableState: MutableState<*>, mutableState2: MutableState<*>) : Function0<Any?> {
    @JvmField val `f$0`: MutableState<*> = mutableState
    @JvmField val `f$1`: MutableState<*> = mutableState2

    override fun invoke(): Any? {
        // The order matters: `f$0` goes first and `f$1` second, matching the order in which the
        // constructor and create take them.
        return AppActivityKt.`$r8$lambda$9MKII3LCwSyfVYEq8_6_iNIQNPU`(this.`f$0`, this.`f$1`)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>, mutableState2: MutableState<*>): AppActivityKtExternalSyntheticLambda275 {
            return AppActivityKtExternalSyntheticLambda275(mutableState, mutableState2)
        }
    }
}
