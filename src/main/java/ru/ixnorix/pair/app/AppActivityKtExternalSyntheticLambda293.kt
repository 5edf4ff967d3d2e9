/*
 * Keeps one MutableState and exposes it as a no-argument function that gives the state to a static
 * function of AppActivityKt.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function0

class AppActivityKtExternalSyntheticLambda293(mutableState: MutableState<*>) : Function0<Any?> {
    /**
     * The field is final, so this object always refers to the same state.
     */
    @JvmField val `f$0`: MutableState<*> = mutableState

    override fun invoke(): Any? {
        return AppActivityKt.`$r8$lambda$maUNwEsJMmq7vcK_t6YFCLHiy5Q`(this.`f$0`)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): AppActivityKtExternalSyntheticLambda293 {
            return AppActivityKtExternalSyntheticLambda293(mutableState)
        }
    }
}
