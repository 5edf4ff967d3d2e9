/*
 * Binds a single MutableState into a no-argument callback that forwards it to one fixed function,
 * returning whatever that yields.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityLambda74(val state: MutableState<*>) : () -> Any? {
    override fun invoke(): Any? = `$r8$lambda$euoXknlyvp2JC9RJFu69FUUEDHg`(state)

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): AppActivityLambda74 = AppActivityLambda74(state)
    }
}
