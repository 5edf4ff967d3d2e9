/*
 * Wraps one MutableState in a Function0 whose invoke returns hostPairingScreenUiLambda48(state).
 * Each call passes the live state object rather than a value captured at construction.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

// Holds the captured values and forwards to the lambda body in AppActivity.kt.
class AppActivityExternalSyntheticLambda48(
    @JvmField val state: MutableState<*>
) : Function0<Any?> {

    override fun invoke(): Any? {
        return hostPairingScreenUiLambda48(state)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): AppActivityExternalSyntheticLambda48 {
            return AppActivityExternalSyntheticLambda48(state)
        }
    }
}
