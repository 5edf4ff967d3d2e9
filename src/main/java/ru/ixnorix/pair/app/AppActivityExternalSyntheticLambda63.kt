/*
 * Captures a MutableState, the view model, another MutableState, a context and three more Compose
 * states into a Function0. That function forwards all seven to hostPairingScreenUiLambda63.
 */
package ru.ixnorix.pair.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

// Holds the captured values and forwards to the lambda body in AppActivity.kt.
class AppActivityExternalSyntheticLambda63(
    @JvmField val state: MutableState<*>,
    @JvmField val model: AppViewModel,
    @JvmField val state1: MutableState<*>,
    @JvmField val context: Context,
    @JvmField val state2: State<*>,
    @JvmField val state3: State<*>,
    @JvmField val state4: MutableState<*>
) : Function0<Any?> {

    override fun invoke(): Any? {
        // state and state1 are both MutableState but sit on opposite sides of model. Swapping them
        // still compiles and changes which state the callee receives in each position.
        return hostPairingScreenUiLambda63(state, model, state1, context, state2, state3, state4)
    }

    companion object {
        @JvmStatic
        fun create(
            state: MutableState<*>,
            model: AppViewModel,
            state1: MutableState<*>,
            context: Context,
            state2: State<*>,
            state3: State<*>,
            state4: MutableState<*>
        ): AppActivityExternalSyntheticLambda63 {
            return AppActivityExternalSyntheticLambda63(state, model, state1, context, state2, state3, state4)
        }
    }
}
