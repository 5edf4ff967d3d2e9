/*
 * Adapts a MutableState into a Boolean callback, passing the state and then the flag to one fixed
 * function.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityLambda82(val state: MutableState<*>) : (Boolean) -> Any? {
    override fun invoke(p1: Boolean): Any? = `$r8$lambda$515PnUkmBDUc7esHmD3OJc13G9s`(state, p1)

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): AppActivityLambda82 = AppActivityLambda82(state)
    }
}
