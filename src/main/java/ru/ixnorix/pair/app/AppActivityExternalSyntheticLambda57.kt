/*
 * Gathers a pairing state, a callback, the view model, a context and five Compose states into a
 * Function0. Its invoke relays them unchanged to hostPairingScreenUiLambda57 and returns its
 * result.
 */
package ru.ixnorix.pair.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import ru.ixnorix.pair.app.net.PairState

// Holds the captured values and forwards to the lambda body in AppActivity.kt.
class AppActivityExternalSyntheticLambda57(
    @JvmField val state: PairState,
    @JvmField val function: Function0<*>,
    @JvmField val model: AppViewModel,
    @JvmField val state1: State<*>,
    @JvmField val state2: MutableState<*>,
    @JvmField val state3: MutableState<*>,
    @JvmField val state4: State<*>,
    @JvmField val context: Context,
    @JvmField val state5: MutableState<*>
) : Function0<Any?> {

    override fun invoke(): Any? {
        // Here function precedes model, unlike in AppActivityExternalSyntheticLambda46 and 59. A
        // mix-up of those two fails to compile because their types differ, but the MutableState
        // and State slots that follow would not be caught.
        return hostPairingScreenUiLambda57(state, function, model, state1, state2, state3, state4, context, state5)
    }

    companion object {
        @JvmStatic
        fun create(
            state: PairState,
            function: Function0<*>,
            model: AppViewModel,
            state1: State<*>,
            state2: MutableState<*>,
            state3: MutableState<*>,
            state4: State<*>,
            context: Context,
            state5: MutableState<*>
        ): AppActivityExternalSyntheticLambda57 {
            return AppActivityExternalSyntheticLambda57(state, function, model, state1, state2, state3, state4,
                context, state5)
        }
    }
}
