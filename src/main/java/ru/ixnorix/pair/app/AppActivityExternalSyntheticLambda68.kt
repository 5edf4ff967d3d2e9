/*
 * Turns a MutableState into a Function0 for hostPairingScreenUiLambda68. The companion create is
 * @JvmStatic, so Java code can call it on the class itself instead of through Companion.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

// Holds the captured values and forwards to the lambda body in AppActivity.kt.
class AppActivityExternalSyntheticLambda68(
    @JvmField val state: MutableState<*>
) : Function0<Any?> {

    override fun invoke(): Any? {
        return hostPairingScreenUiLambda68(state)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): AppActivityExternalSyntheticLambda68 {
            return AppActivityExternalSyntheticLambda68(state)
        }
    }
}
