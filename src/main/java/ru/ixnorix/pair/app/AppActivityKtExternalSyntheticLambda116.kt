/*
 * Stores the same six value types, in the same order, as the wrappers for appActivityLambda103 and
 * appActivityLambda104, but its no-argument invoke targets AppActivityKt.appActivityLambda116.
 */
package ru.ixnorix.pair.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/**
 * These three wrappers accept identical argument lists, so only the class chosen at the call site
 * decides which static function runs; the two MutableState<*> slots and the two State<*> slots
 * rely on position alone.
 */
class AppActivityKtExternalSyntheticLambda116(appViewModel: AppViewModel, mutableState: MutableState<*>, context: Context, state: State<*>, state2: State<*>, mutableState2: MutableState<*>) : Function0<Any?> {
    @JvmField
    val `f$0`: AppViewModel = appViewModel
    @JvmField
    val `f$1`: MutableState<*> = mutableState
    @JvmField
    val `f$2`: Context = context
    @JvmField
    val `f$3`: State<*> = state
    @JvmField
    val `f$4`: State<*> = state2
    @JvmField
    val `f$5`: MutableState<*> = mutableState2

    override fun invoke(): Any? { // kotlin.jvm.functions.Function0
        return AppActivityKt.appActivityLambda116(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`)
    }

    companion object {
        @JvmStatic
        fun create(appViewModel: AppViewModel, mutableState: MutableState<*>, context: Context, state: State<*>, state2: State<*>, mutableState2: MutableState<*>): AppActivityKtExternalSyntheticLambda116 {
            return AppActivityKtExternalSyntheticLambda116(appViewModel, mutableState, context, state, state2, mutableState2)
        }
    }
}
