/*
 * Wraps one MutableState holder so that each no-argument invoke passes it to
 * AppActivityKt.appActivityLambda121 and returns that call's result, typed only as Any?.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityKtExternalSyntheticLambda121(mutableState: MutableState<*>) : Function0<Any?> {
    @JvmField
    val `f$0`: MutableState<*> = mutableState

    override fun invoke(): Any? { // kotlin.jvm.functions.Function0
        return AppActivityKt.appActivityLambda121(this.`f$0`)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): AppActivityKtExternalSyntheticLambda121 {
            return AppActivityKtExternalSyntheticLambda121(mutableState)
        }
    }
}
