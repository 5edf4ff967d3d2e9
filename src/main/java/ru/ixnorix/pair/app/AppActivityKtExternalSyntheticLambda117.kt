/*
 * Wraps one MutableState holder in a no-argument function that calls
 * AppActivityKt.appActivityLambda117 with it on every invoke, so the callee can read whatever
 * value the holder has at that moment.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityKtExternalSyntheticLambda117(mutableState: MutableState<*>) : Function0<Any?> {
    @JvmField
    val `f$0`: MutableState<*> = mutableState

    override fun invoke(): Any? { // kotlin.jvm.functions.Function0
        return AppActivityKt.appActivityLambda117(this.`f$0`)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): AppActivityKtExternalSyntheticLambda117 {
            return AppActivityKtExternalSyntheticLambda117(mutableState)
        }
    }
}
