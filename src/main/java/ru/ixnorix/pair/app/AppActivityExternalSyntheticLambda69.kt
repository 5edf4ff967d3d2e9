/*
 * Holds one MutableState and relays it to hostPairingScreenUiLambda69 whenever invoked.
 * Construction does no work, so the callee runs only on invoke and never at creation.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

// Holds the captured values and forwards to the lambda body in AppActivity.kt.
class AppActivityExternalSyntheticLambda69(
    @JvmField val state: MutableState<*>
) : Function0<Any?> {

    override fun invoke(): Any? {
        return hostPairingScreenUiLambda69(state)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): AppActivityExternalSyntheticLambda69 {
            return AppActivityExternalSyntheticLambda69(state)
        }
    }
}
