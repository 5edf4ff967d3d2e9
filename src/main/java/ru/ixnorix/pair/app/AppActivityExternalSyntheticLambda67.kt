/*
 * Keeps a single MutableState reference and, on invoke, returns hostPairingScreenUiLambda67
 * applied to it. The @JvmField field lets Java callers read state directly without a getter.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

// Holds the captured values and forwards to the lambda body in AppActivity.kt.
class AppActivityExternalSyntheticLambda67(
    @JvmField val state: MutableState<*>
) : Function0<Any?> {

    override fun invoke(): Any? {
        return hostPairingScreenUiLambda67(state)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): AppActivityExternalSyntheticLambda67 {
            return AppActivityExternalSyntheticLambda67(state)
        }
    }
}
