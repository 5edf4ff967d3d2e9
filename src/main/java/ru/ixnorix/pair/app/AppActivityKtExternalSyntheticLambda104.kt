/*
 * Has the same captured types and order as the AppActivityKtExternalSyntheticLambda103 wrapper but
 * targets AppActivityKt.appActivityLambda104; invoke takes no arguments and passes all six stored
 * values on unchanged.
 */
package ru.ixnorix.pair.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

class AppActivityKtExternalSyntheticLambda104(appViewModel: AppViewModel, mutableState: MutableState<*>, context: Context, state: State<*>, state2: State<*>, mutableState2: MutableState<*>) : Function0<Any?> {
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
        // The argument order here must match appActivityLambda104's parameter list exactly, and
        // the compiler cannot tell the two MutableState<*> values or the two State<*> values
        // apart, so it would not catch a reordering.
        return AppActivityKt.appActivityLambda104(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`)
    }

    companion object {
        @JvmStatic
        fun create(appViewModel: AppViewModel, mutableState: MutableState<*>, context: Context, state: State<*>, state2: State<*>, mutableState2: MutableState<*>): AppActivityKtExternalSyntheticLambda104 {
            return AppActivityKtExternalSyntheticLambda104(appViewModel, mutableState, context, state, state2, mutableState2)
        }
    }
}
