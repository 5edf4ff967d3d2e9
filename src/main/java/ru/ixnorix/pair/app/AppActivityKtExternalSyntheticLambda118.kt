/*
 * Turns an AppViewModel and two MutableState holders into a no-argument function that passes them
 * to AppActivityKt.appActivityLambda118 and returns its result.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

/**
 * The wrapper never reads or writes the holders itself, and because both share a type, their
 * positions alone must match the callee's parameters.
 */
class AppActivityKtExternalSyntheticLambda118(appViewModel: AppViewModel, mutableState: MutableState<*>, mutableState2: MutableState<*>) : Function0<Any?> {
    @JvmField
    val `f$0`: AppViewModel = appViewModel
    @JvmField
    val `f$1`: MutableState<*> = mutableState
    @JvmField
    val `f$2`: MutableState<*> = mutableState2

    override fun invoke(): Any? { // kotlin.jvm.functions.Function0
        return AppActivityKt.appActivityLambda118(this.`f$0`, this.`f$1`, this.`f$2`)
    }

    companion object {
        @JvmStatic
        fun create(appViewModel: AppViewModel, mutableState: MutableState<*>, mutableState2: MutableState<*>): AppActivityKtExternalSyntheticLambda118 {
            return AppActivityKtExternalSyntheticLambda118(appViewModel, mutableState, mutableState2)
        }
    }
}
