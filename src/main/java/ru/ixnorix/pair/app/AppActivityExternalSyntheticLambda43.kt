/*
 * Adapts a single MutableState into a no-argument function object. Every invoke passes the same
 * stored state reference, not a copy of its value, to hostPairingScreenUiLambda43.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

// Holds the captured values and forwards to the lambda body in AppActivity.kt.
class AppActivityExternalSyntheticLambda43(
    @JvmField val state: MutableState<*>
) : Function0<Any?> {

    override fun invoke(): Any? {
        return hostPairingScreenUiLambda43(state)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): AppActivityExternalSyntheticLambda43 {
            return AppActivityExternalSyntheticLambda43(state)
        }
    }
}
