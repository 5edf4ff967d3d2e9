/*
 * Keeps an AppViewModel, a Context and six state holders and, when invoked without arguments,
 * passes them to AppActivityKt.appActivityLambda108 in the order they were given to the
 * constructor.
 */
package ru.ixnorix.pair.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/**
 * Parameters two and three are both MutableState<*>, and four and five are both State<*>; the
 * compiler cannot tell them apart, so any change to the order here must be mirrored in every
 * create call and in appActivityLambda108.
 */
class AppActivityKtExternalSyntheticLambda108(appViewModel: AppViewModel, mutableState: MutableState<*>, mutableState2: MutableState<*>, state: State<*>, state2: State<*>, mutableState3: MutableState<*>, context: Context, mutableState4: MutableState<*>) : Function0<Any?> {
    @JvmField
    val `f$0`: AppViewModel = appViewModel
    @JvmField
    val `f$1`: MutableState<*> = mutableState
    @JvmField
    val `f$2`: MutableState<*> = mutableState2
    @JvmField
    val `f$3`: State<*> = state
    @JvmField
    val `f$4`: State<*> = state2
    @JvmField
    val `f$5`: MutableState<*> = mutableState3
    @JvmField
    val `f$6`: Context = context
    @JvmField
    val `f$7`: MutableState<*> = mutableState4

    /**
     * Returns the callee's result untyped, as Any?.
     */
    override fun invoke(): Any? { // kotlin.jvm.functions.Function0
        return AppActivityKt.appActivityLambda108(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, this.`f$7`)
    }

    companion object {
        @JvmStatic
        fun create(appViewModel: AppViewModel, mutableState: MutableState<*>, mutableState2: MutableState<*>, state: State<*>, state2: State<*>, mutableState3: MutableState<*>, context: Context, mutableState4: MutableState<*>): AppActivityKtExternalSyntheticLambda108 {
            return AppActivityKtExternalSyntheticLambda108(appViewModel, mutableState, mutableState2, state, state2, mutableState3, context, mutableState4)
        }
    }
}
