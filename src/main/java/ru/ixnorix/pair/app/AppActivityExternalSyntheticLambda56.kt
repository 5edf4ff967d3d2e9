/*
 * Holds two MutableState references and exposes them as a Function0. invoke passes them to
 * hostPairingScreenUiLambda56 with state first and state1 second, so swapping the constructor
 * arguments silently swaps the callee's inputs.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

// Holds the captured values and forwards to the lambda body in AppActivity.kt.
class AppActivityExternalSyntheticLambda56(
    @JvmField val state: MutableState<*>,
    @JvmField val state1: MutableState<*>
) : Function0<Any?> {

    override fun invoke(): Any? {
        return hostPairingScreenUiLambda56(state, state1)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>, state1: MutableState<*>): AppActivityExternalSyntheticLambda56 {
            return AppActivityExternalSyntheticLambda56(state, state1)
        }
    }
}
