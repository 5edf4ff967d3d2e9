/*
 * Bundles five values into a no-argument function object. Its invoke calls
 * hostPairingScreenUiLambda45 with them in constructor order and returns that result unchanged.
 */
package ru.ixnorix.pair.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

// Holds the captured values and forwards to the lambda body in AppActivity.kt.
class AppActivityExternalSyntheticLambda45(
    @JvmField val state: MutableState<*>,
    @JvmField val context: Context,
    @JvmField val state1: State<*>,
    @JvmField val state2: State<*>,
    @JvmField val state3: MutableState<*>
) : Function0<Any?> {

    /**
     * Arguments are positional, so this order must match both the constructor and the callee's
     * parameter list. The two State slots, or the two MutableState slots, could be swapped without
     * a type error.
     */
    override fun invoke(): Any? {
        return hostPairingScreenUiLambda45(state, context, state1, state2, state3)
    }

    companion object {
        @JvmStatic
        fun create(
            state: MutableState<*>,
            context: Context,
            state1: State<*>,
            state2: State<*>,
            state3: MutableState<*>
        ): AppActivityExternalSyntheticLambda45 {
            return AppActivityExternalSyntheticLambda45(state, context, state1, state2, state3)
        }
    }
}
