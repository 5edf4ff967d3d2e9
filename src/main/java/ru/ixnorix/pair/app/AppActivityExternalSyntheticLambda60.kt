/*
 * Holds the same nine captured values in the same order as AppActivityExternalSyntheticLambda59,
 * but invoke targets hostPairingScreenUiLambda60. The class chosen at construction therefore fixes
 * which body the callback runs.
 */
package ru.ixnorix.pair.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import ru.ixnorix.pair.app.net.PairState

// Holds the captured values and forwards to the lambda body in AppActivity.kt.
class AppActivityExternalSyntheticLambda60(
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
        // Nothing is evaluated when the object is built, and all work waits until invoke. Each
        // invocation calls hostPairingScreenUiLambda60 again with the same references, without
        // caching the previous result.
        return hostPairingScreenUiLambda60(state, model, function, state1, state2, state3, state4, context, state5)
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
        ): AppActivityExternalSyntheticLambda60 {
            return AppActivityExternalSyntheticLambda60(state, model, function, state1, state2, state3, state4,
                context, state5)
        }
    }
}
