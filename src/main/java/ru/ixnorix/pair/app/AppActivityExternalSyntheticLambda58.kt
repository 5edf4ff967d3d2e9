/*
 * Carries exactly the same nine values and ordering as AppActivityExternalSyntheticLambda57, yet
 * invoke sends them to hostPairingScreenUiLambda58. Which class is constructed therefore decides
 * which body runs.
 */
package ru.ixnorix.pair.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import ru.ixnorix.pair.app.net.PairState

// Holds the captured values and forwards to the lambda body in AppActivity.kt.
class AppActivityExternalSyntheticLambda58(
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
        // All fields are references set once by the constructor or create. invoke neither copies
        // nor checks them, so the callee receives the identical PairState, callback and view model
        // instances every time.
        return hostPairingScreenUiLambda58(state, function, model, state1, state2, state3, state4, context, state5)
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
        ): AppActivityExternalSyntheticLambda58 {
            return AppActivityExternalSyntheticLambda58(state, function, model, state1, state2, state3, state4,
                context, state5)
        }
    }
}
