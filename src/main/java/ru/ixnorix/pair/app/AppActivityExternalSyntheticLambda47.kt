/*
 * Captures the view model, five Compose states and a context into a Function0. It forwards them,
 * in declared order, to hostPairingScreenUiLambda47 and returns the result.
 */
package ru.ixnorix.pair.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

// Holds the captured values and forwards to the lambda body in AppActivity.kt.
class AppActivityExternalSyntheticLambda47(
    @JvmField val model: AppViewModel,
    @JvmField val state: MutableState<*>,
    @JvmField val state1: MutableState<*>,
    @JvmField val state2: State<*>,
    @JvmField val state3: State<*>,
    @JvmField val state4: MutableState<*>,
    @JvmField val context: Context,
    @JvmField val state5: MutableState<*>
) : Function0<Any?> {

    /**
     * The slots alternate between MutableState and read-only State. Only keeping each argument in
     * its position makes each writable state reach the parameter that expects it.
     */
    override fun invoke(): Any? {
        return hostPairingScreenUiLambda47(model, state, state1, state2, state3, state4, context, state5)
    }

    companion object {
        @JvmStatic
        fun create(
            model: AppViewModel,
            state: MutableState<*>,
            state1: MutableState<*>,
            state2: State<*>,
            state3: State<*>,
            state4: MutableState<*>,
            context: Context,
            state5: MutableState<*>
        ): AppActivityExternalSyntheticLambda47 {
            return AppActivityExternalSyntheticLambda47(model, state, state1, state2, state3, state4, context,
                state5)
        }
    }
}
