/*
 * Wraps one MutableState as a no-argument callback, forwarding the holder to a fixed function and
 * returning its result.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityLambda89(val state: MutableState<*>) : () -> Any? {
    override fun invoke(): Any? = `$r8$lambda$fxd851kFmuOR36wKrkGmNe0iZ6s`(state)

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): AppActivityLambda89 = AppActivityLambda89(state)
    }
}
