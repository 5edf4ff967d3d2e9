/*
 * Stores an AppViewModel, a Context and four state holders, and when called with no arguments
 * passes them in field order to AppActivityKt.appActivityLambda103 and returns whatever it
 * returns.
 */
package ru.ixnorix.pair.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/**
 * f$1 and f$5 are both MutableState<*>, and f$3 and f$4 are both State<*>, so callers must keep
 * constructor order; a swap compiles but changes which holder the callee reads.
 */
class AppActivityKtExternalSyntheticLambda103(appViewModel: AppViewModel, mutableState: MutableState<*>, context: Context, state: State<*>, state2: State<*>, mutableState2: MutableState<*>) : Function0<Any?> {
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
        return AppActivityKt.appActivityLambda103(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`)
    }

    companion object {
        @JvmStatic
        fun create(appViewModel: AppViewModel, mutableState: MutableState<*>, context: Context, state: State<*>, state2: State<*>, mutableState2: MutableState<*>): AppActivityKtExternalSyntheticLambda103 {
            return AppActivityKtExternalSyntheticLambda103(appViewModel, mutableState, context, state, state2, mutableState2)
        }
    }
}
