/*
 * Collects a view model, two MutableState objects, a Context and two read-only State objects into
 * a no-argument function. Each call passes all six, in constructor order, to a static function of
 * AppActivityKt and returns its result.
 */
package ru.ixnorix.pair.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlin.jvm.functions.Function0

class AppActivityKtExternalSyntheticLambda29(
    appViewModel: AppViewModel,
    mutableState: MutableState<*>,
    context: Context,
    state: State<*>,
    state2: State<*>,
    mutableState2: MutableState<*>
) : Function0<Any?> {
    @JvmField val `f$0`: AppViewModel = appViewModel
    @JvmField val `f$1`: MutableState<*> = mutableState
    @JvmField val `f$2`: Context = context
    /**
     * `f$3` and `f$4` are typed as State, which offers only reading, while `f$1` and `f$5` are
     * MutableState.
     */
    @JvmField val `f$3`: State<*> = state
    @JvmField val `f$4`: State<*> = state2
    @JvmField val `f$5`: MutableState<*> = mutableState2

    override fun invoke(): Any? {
        // Argument order must match the constructor. Swapping the two State fields, or the two
        // MutableState fields, still type-checks but sends them to the wrong parameters.
        return AppActivityKt.`$r8$lambda$x7c89tfH9i2uBcQx97tuaWnfMpI`(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`)
    }

    companion object {
        @JvmStatic
        fun create(appViewModel: AppViewModel, mutableState: MutableState<*>, context: Context, state: State<*>, state2: State<*>, mutableState2: MutableState<*>): AppActivityKtExternalSyntheticLambda29 {
            return AppActivityKtExternalSyntheticLambda29(appViewModel, mutableState, context, state, state2, mutableState2)
        }
    }
}
