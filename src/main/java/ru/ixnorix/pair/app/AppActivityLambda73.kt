/*
 * Captures one MutableState so a caller can later trigger a fixed function with it and receive its
 * return value.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityLambda73(val state: MutableState<*>) : () -> Any? {
    override fun invoke(): Any? = `$r8$lambda$C6xT7rI5KFmhy8OPiyHyBuddCYY`(state)

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): AppActivityLambda73 = AppActivityLambda73(state)
    }
}
