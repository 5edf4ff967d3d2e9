/*
 * Captures the same shape as AppActivityExternalSyntheticLambda45: a MutableState, a context, two
 * States and another MutableState. Here invoke routes them to hostPairingScreenUiLambda50, so the
 * two classes are not interchangeable.
 */
package ru.ixnorix.pair.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

// Holds the captured values and forwards to the lambda body in AppActivity.kt.
class AppActivityExternalSyntheticLambda50(
    @JvmField val state: MutableState<*>,
    @JvmField val context: Context,
    @JvmField val state1: State<*>,
    @JvmField val state2: State<*>,
    @JvmField val state3: MutableState<*>
) : Function0<Any?> {

    /**
     * The call's result comes back as Any? without inspection, and callers may ignore it.
     */
    override fun invoke(): Any? {
        return hostPairingScreenUiLambda50(state, context, state1, state2, state3)
    }

    companion object {
        @JvmStatic
        fun create(
            state: MutableState<*>,
            context: Context,
            state1: State<*>,
            state2: State<*>,
            state3: MutableState<*>
        ): AppActivityExternalSyntheticLambda50 {
            return AppActivityExternalSyntheticLambda50(state, context, state1, state2, state3)
        }
    }
}
