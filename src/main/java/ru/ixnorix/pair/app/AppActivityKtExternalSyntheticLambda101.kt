/*
 * Captures a DatesOverview, an AppViewModel, a Context and seven state holders, then acts as a
 * one-argument function that passes them plus a String to AppActivityKt.appActivityLambda101.
 * Construction only stores references, and all work happens at invoke time.
 */
package ru.ixnorix.pair.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import ru.ixnorix.pair.app.net.DatesOverview

/**
 * Five parameters share the type MutableState<*> and two share State<*>, so swapping any two in a
 * call to the constructor or create still compiles but routes the wrong holder to the callee.
 */
class AppActivityKtExternalSyntheticLambda101(datesOverview: DatesOverview, appViewModel: AppViewModel, mutableState: MutableState<*>, mutableState2: MutableState<*>, mutableState3: MutableState<*>, mutableState4: MutableState<*>, context: Context, state: State<*>, state2: State<*>, mutableState5: MutableState<*>) : Function1<Any?, Any?> {
    @JvmField
    val `f$0`: DatesOverview = datesOverview
    @JvmField
    val `f$1`: AppViewModel = appViewModel
    @JvmField
    val `f$2`: MutableState<*> = mutableState
    @JvmField
    val `f$3`: MutableState<*> = mutableState2
    @JvmField
    val `f$4`: MutableState<*> = mutableState3
    @JvmField
    val `f$5`: MutableState<*> = mutableState4
    /**
     * This object keeps the Context reachable for as long as it is itself referenced.
     */
    @JvmField
    val `f$6`: Context = context
    @JvmField
    val `f$7`: State<*> = state
    @JvmField
    val `f$8`: State<*> = state2
    @JvmField
    val `f$9`: MutableState<*> = mutableState5

    /**
     * A null argument, or one that is not a String, fails the cast with an exception before
     * appActivityLambda101 runs.
     */
    override fun invoke(obj: Any?): Any? { // kotlin.jvm.functions.Function1
        return AppActivityKt.appActivityLambda101(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, this.`f$7`, this.`f$8`, this.`f$9`, obj as String)
    }

    companion object {
        @JvmStatic
        fun create(datesOverview: DatesOverview, appViewModel: AppViewModel, mutableState: MutableState<*>, mutableState2: MutableState<*>, mutableState3: MutableState<*>, mutableState4: MutableState<*>, context: Context, state: State<*>, state2: State<*>, mutableState5: MutableState<*>): AppActivityKtExternalSyntheticLambda101 {
            return AppActivityKtExternalSyntheticLambda101(datesOverview, appViewModel, mutableState, mutableState2, mutableState3, mutableState4, context, state, state2, mutableState5)
        }
    }
}
