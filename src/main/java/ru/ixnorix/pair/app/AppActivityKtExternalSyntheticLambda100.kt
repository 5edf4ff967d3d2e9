/*
 * Holds one MutableState holder and, when invoked with no arguments, hands that same holder to
 * AppActivityKt.appActivityLambda100, so the callee can read the holder's value at call time
 * rather than at construction.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityKtExternalSyntheticLambda100(mutableState: MutableState<*>) : Function0<Any?> {
    @JvmField
    val `f$0`: MutableState<*> = mutableState

    override fun invoke(): Any? { // kotlin.jvm.functions.Function0
        return AppActivityKt.appActivityLambda100(this.`f$0`)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): AppActivityKtExternalSyntheticLambda100 {
            return AppActivityKtExternalSyntheticLambda100(mutableState)
        }
    }
}
