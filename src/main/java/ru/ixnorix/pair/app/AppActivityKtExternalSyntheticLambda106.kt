/*
 * Captures nine values, among them an AppViewModel, a Context and several state holders, and
 * exposes them as a one-argument function taking a String; invoke appends that String after the
 * captured values and calls AppActivityKt.appActivityLambda106.
 */
package ru.ixnorix.pair.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/**
 * Unlike most neighbouring wrappers, the first parameter is a MutableState and the view model
 * comes second, so positional arguments must follow this order rather than the AppViewModel-first
 * order seen elsewhere.
 */
class AppActivityKtExternalSyntheticLambda106(mutableState: MutableState<*>, appViewModel: AppViewModel, state: State<*>, mutableState2: MutableState<*>, mutableState3: MutableState<*>, context: Context, state2: State<*>, state3: State<*>, mutableState4: MutableState<*>) : Function1<Any?, Any?> {
    @JvmField
    val `f$0`: MutableState<*> = mutableState
    @JvmField
    val `f$1`: AppViewModel = appViewModel
    @JvmField
    val `f$2`: State<*> = state
    @JvmField
    val `f$3`: MutableState<*> = mutableState2
    @JvmField
    val `f$4`: MutableState<*> = mutableState3
    @JvmField
    val `f$5`: Context = context
    @JvmField
    val `f$6`: State<*> = state2
    @JvmField
    val `f$7`: State<*> = state3
    @JvmField
    val `f$8`: MutableState<*> = mutableState4

    /**
     * Passing null or a non-String throws at the cast.
     */
    override fun invoke(obj: Any?): Any? { // kotlin.jvm.functions.Function1
        return AppActivityKt.appActivityLambda106(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, this.`f$7`, this.`f$8`, obj as String)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>, appViewModel: AppViewModel, state: State<*>, mutableState2: MutableState<*>, mutableState3: MutableState<*>, context: Context, state2: State<*>, state3: State<*>, mutableState4: MutableState<*>): AppActivityKtExternalSyntheticLambda106 {
            return AppActivityKtExternalSyntheticLambda106(mutableState, appViewModel, state, mutableState2, mutableState3, context, state2, state3, mutableState4)
        }
    }
}
