/*
 * Captures an AppViewModel and two MutableState holders and, on a no-argument invoke, passes them
 * to AppActivityKt.appActivityLambda109 and returns its result.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

/**
 * The two holders share one type, so their order in create and in the constructor decides which
 * one the callee treats as first.
 */
class AppActivityKtExternalSyntheticLambda109(appViewModel: AppViewModel, mutableState: MutableState<*>, mutableState2: MutableState<*>) : Function0<Any?> {
    @JvmField
    val `f$0`: AppViewModel = appViewModel
    @JvmField
    val `f$1`: MutableState<*> = mutableState
    @JvmField
    val `f$2`: MutableState<*> = mutableState2

    override fun invoke(): Any? { // kotlin.jvm.functions.Function0
        return AppActivityKt.appActivityLambda109(this.`f$0`, this.`f$1`, this.`f$2`)
    }

    companion object {
        @JvmStatic
        fun create(appViewModel: AppViewModel, mutableState: MutableState<*>, mutableState2: MutableState<*>): AppActivityKtExternalSyntheticLambda109 {
            return AppActivityKtExternalSyntheticLambda109(appViewModel, mutableState, mutableState2)
        }
    }
}
