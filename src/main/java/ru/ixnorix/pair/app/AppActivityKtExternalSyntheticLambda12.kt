/*
 * Bundles an AppViewModel with three MutableState holders into a no-argument function; invoke
 * hands all four to AppActivityKt.appActivityLambda12 in constructor order and returns the result.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

/**
 * The three holders share a type, so only their position tells them apart; reordering them here or
 * at a call site changes behaviour without a compile error.
 */
class AppActivityKtExternalSyntheticLambda12(appViewModel: AppViewModel, mutableState: MutableState<*>, mutableState2: MutableState<*>, mutableState3: MutableState<*>) : Function0<Any?> {
    @JvmField
    val `f$0`: AppViewModel = appViewModel
    @JvmField
    val `f$1`: MutableState<*> = mutableState
    @JvmField
    val `f$2`: MutableState<*> = mutableState2
    @JvmField
    val `f$3`: MutableState<*> = mutableState3

    override fun invoke(): Any? { // kotlin.jvm.functions.Function0
        return AppActivityKt.appActivityLambda12(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`)
    }

    companion object {
        @JvmStatic
        fun create(appViewModel: AppViewModel, mutableState: MutableState<*>, mutableState2: MutableState<*>, mutableState3: MutableState<*>): AppActivityKtExternalSyntheticLambda12 {
            return AppActivityKtExternalSyntheticLambda12(appViewModel, mutableState, mutableState2, mutableState3)
        }
    }
}
