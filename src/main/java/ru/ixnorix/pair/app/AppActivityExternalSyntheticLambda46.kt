/*
 * Packages a pairing state, the view model, a callback, a context and five Compose states into a
 * Function0. invoke hands all nine to hostPairingScreenUiLambda46 and returns its result. Nothing
 * is computed here, so every call after construction sees the same references.
 */
package ru.ixnorix.pair.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import ru.ixnorix.pair.app.net.PairState

// Holds the captured values and forwards to the lambda body in AppActivity.kt.
class AppActivityExternalSyntheticLambda46(
    @JvmField val state: PairState,
    @JvmField val model: AppViewModel,
    @JvmField val function: Function0<*>,
    @JvmField val state1: State<*>,
    @JvmField val state2: MutableState<*>,
    @JvmField val state3: MutableState<*>,
    @JvmField val state4: State<*>,
    @JvmField val context: Context,
    @JvmField val state5: MutableState<*>
) : Function0<Any?> {

    override fun invoke(): Any? {
        // The order is state, model, function, then the remaining slots.
        // AppActivityExternalSyntheticLambda57 and 58 put function before model, so arguments
        // copied between these classes need care.
        return hostPairingScreenUiLambda46(state, model, function, state1, state2, state3, state4, context, state5)
    }

    companion object {
        @JvmStatic
        fun create(
            state: PairState,
            model: AppViewModel,
            function: Function0<*>,
            state1: State<*>,
            state2: MutableState<*>,
            state3: MutableState<*>,
            state4: State<*>,
            context: Context,
            state5: MutableState<*>
        ): AppActivityExternalSyntheticLambda46 {
            return AppActivityExternalSyntheticLambda46(state, model, function, state1, state2, state3, state4,
                context, state5)
        }
    }
}
