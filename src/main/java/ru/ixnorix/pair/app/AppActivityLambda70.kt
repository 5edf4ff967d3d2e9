/*
 * Wraps one Compose MutableState as a no-argument callback that forwards it to one fixed function
 * and returns that result.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityLambda70(val state: MutableState<*>) : () -> Any? {
    override fun invoke(): Any? = `$r8$lambda$hwLfBck6K6Vt3s_RPyUFksPN6R0`(state)

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): AppActivityLambda70 = AppActivityLambda70(state)
    }
}
