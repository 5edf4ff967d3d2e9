/*
 * Bundles a pairing state, the view model, a callback, a context and five Compose states into a
 * Function0. Each invoke forwards them to hostPairingScreenUiLambda59 and returns what it returns.
 */
package ru.ixnorix.pair.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import ru.ixnorix.pair.app.net.PairState

// Holds the captured values and forwards to the lambda body in AppActivity.kt.
class AppActivityExternalSyntheticLambda59(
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
        // The order matches AppActivityExternalSyntheticLambda46 and 60, with model before
        // function. state2, state3 and state5 are MutableState while state1 and state4 are
        // read-only State, and their positions must stay aligned with the callee.
        return hostPairingScreenUiLambda59(state, model, function, state1, state2, state3, state4, context, state5)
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
        ): AppActivityExternalSyntheticLambda59 {
            return AppActivityExternalSyntheticLambda59(state, model, function, state1, state2, state3, state4,
                context, state5)
        }
    }
}
