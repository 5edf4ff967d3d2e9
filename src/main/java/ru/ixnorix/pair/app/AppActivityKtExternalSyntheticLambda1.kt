/*
 * Wraps an AppViewModel and one MutableState holder into a no-argument function whose invoke
 * passes both, in that order, to AppActivityKt.appActivityLambda1 and returns its result
 * unchanged.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityKtExternalSyntheticLambda1(appViewModel: AppViewModel, mutableState: MutableState<*>) : Function0<Any?> {
    @JvmField
    val `f$0`: AppViewModel = appViewModel
    @JvmField
    val `f$1`: MutableState<*> = mutableState

    /**
     * Nothing is cached, so each call reaches the static function again.
     */
    override fun invoke(): Any? { // kotlin.jvm.functions.Function0
        return AppActivityKt.appActivityLambda1(this.`f$0`, this.`f$1`)
    }

    companion object {
        @JvmStatic
        fun create(appViewModel: AppViewModel, mutableState: MutableState<*>): AppActivityKtExternalSyntheticLambda1 {
            return AppActivityKtExternalSyntheticLambda1(appViewModel, mutableState)
        }
    }
}
