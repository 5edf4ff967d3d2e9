/*
 * Exposes one MutableState as a no-argument callback. Calling invoke twice calls
 * hostPairingScreenUiLambda64 twice with the same reference, since no result or flag is stored
 * between calls.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

// Holds the captured values and forwards to the lambda body in AppActivity.kt.
class AppActivityExternalSyntheticLambda64(
    @JvmField val state: MutableState<*>
) : Function0<Any?> {

    override fun invoke(): Any? {
        return hostPairingScreenUiLambda64(state)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): AppActivityExternalSyntheticLambda64 {
            return AppActivityExternalSyntheticLambda64(state)
        }
    }
}
