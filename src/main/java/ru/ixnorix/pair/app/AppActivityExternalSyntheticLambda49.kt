/*
 * Turns a MutableState into a no-argument callback for hostPairingScreenUiLambda49. create is only
 * a static shortcut for the constructor and adds no checks, so a caller may use either.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

// Holds the captured values and forwards to the lambda body in AppActivity.kt.
class AppActivityExternalSyntheticLambda49(
    @JvmField val state: MutableState<*>
) : Function0<Any?> {

    override fun invoke(): Any? {
        return hostPairingScreenUiLambda49(state)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): AppActivityExternalSyntheticLambda49 {
            return AppActivityExternalSyntheticLambda49(state)
        }
    }
}
