/*
 * Holds one MutableState and forwards the holder itself, not its value, to a fixed function on
 * every call.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityLambda96(val state: MutableState<*>) : () -> Any? {
    override fun invoke(): Any? = `$r8$lambda$coWKeI03fWoFhCQdDwdIn9ui_sA`(state)

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): AppActivityLambda96 = AppActivityLambda96(state)
    }
}
