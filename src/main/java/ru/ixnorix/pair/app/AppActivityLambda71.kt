/*
 * Holds a single MutableState reference and passes it to one fixed function on every call,
 * returning its result.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityLambda71(val state: MutableState<*>) : () -> Any? {
    override fun invoke(): Any? = `$r8$lambda$ZO6QpXc1vdgQohy6iZUdYbLE9oE`(state)

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): AppActivityLambda71 = AppActivityLambda71(state)
    }
}
