/*
 * Bundles a PairState, an AppViewModel, a callback and several state holders with a Context into a
 * no-argument function; invoke passes all nine, in field order, to
 * AppActivityKt.appActivityLambda107.
 */
package ru.ixnorix.pair.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import ru.ixnorix.pair.app.net.PairState

/**
 * The PairState is fixed at construction, so passing a different PairState requires a new wrapper,
 * whereas the callee can read current values from the state holders.
 */
class AppActivityKtExternalSyntheticLambda107(pairState: PairState, appViewModel: AppViewModel, function0: Function0<*>, state: State<*>, mutableState: MutableState<*>, mutableState2: MutableState<*>, state2: State<*>, context: Context, mutableState3: MutableState<*>) : Function0<Any?> {
    @JvmField
    val `f$0`: PairState = pairState
    @JvmField
    val `f$1`: AppViewModel = appViewModel
    /**
     * The stored Function0<*> is passed on as is; appActivityLambda107 decides whether and when it
     * runs, and this wrapper never calls it.
     */
    @JvmField
    val `f$2`: Function0<*> = function0
    @JvmField
    val `f$3`: State<*> = state
    @JvmField
    val `f$4`: MutableState<*> = mutableState
    @JvmField
    val `f$5`: MutableState<*> = mutableState2
    @JvmField
    val `f$6`: State<*> = state2
    @JvmField
    val `f$7`: Context = context
    @JvmField
    val `f$8`: MutableState<*> = mutableState3

    override fun invoke(): Any? { // kotlin.jvm.functions.Function0
        return AppActivityKt.appActivityLambda107(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, this.`f$7`, this.`f$8`)
    }

    companion object {
        @JvmStatic
        fun create(pairState: PairState, appViewModel: AppViewModel, function0: Function0<*>, state: State<*>, mutableState: MutableState<*>, mutableState2: MutableState<*>, state2: State<*>, context: Context, mutableState3: MutableState<*>): AppActivityKtExternalSyntheticLambda107 {
            return AppActivityKtExternalSyntheticLambda107(pairState, appViewModel, function0, state, mutableState, mutableState2, state2, context, mutableState3)
        }
    }
}
