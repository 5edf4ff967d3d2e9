/*
 * Wraps a MutableState as a zero-argument function object that forwards the captured holder
 * itself, not a snapshot, to one function.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityLambda72(val state: MutableState<*>) : () -> Any? {
    override fun invoke(): Any? = `$r8$lambda$t5XyhvK1aEuHX_L96BuQtDKPbfQ`(state)

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): AppActivityLambda72 = AppActivityLambda72(state)
    }
}
