/*
 * Captures a Context and four state holders, with no view model, and on a no-argument invoke
 * passes all five in field order to AppActivityKt.appActivityLambda119.
 */
package ru.ixnorix.pair.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/**
 * The first and last parameters are both MutableState<*>, and the third and fourth are both
 * State<*>, so the order at each create call is the only thing that assigns them to the right
 * callee parameters.
 */
class AppActivityKtExternalSyntheticLambda119(mutableState: MutableState<*>, context: Context, state: State<*>, state2: State<*>, mutableState2: MutableState<*>) : Function0<Any?> {
    @JvmField
    val `f$0`: MutableState<*> = mutableState
    @JvmField
    val `f$1`: Context = context
    @JvmField
    val `f$2`: State<*> = state
    @JvmField
    val `f$3`: State<*> = state2
    @JvmField
    val `f$4`: MutableState<*> = mutableState2

    override fun invoke(): Any? { // kotlin.jvm.functions.Function0
        return AppActivityKt.appActivityLambda119(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>, context: Context, state: State<*>, state2: State<*>, mutableState2: MutableState<*>): AppActivityKtExternalSyntheticLambda119 {
            return AppActivityKtExternalSyntheticLambda119(mutableState, context, state, state2, mutableState2)
        }
    }
}
