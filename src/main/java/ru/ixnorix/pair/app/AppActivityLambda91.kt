/*
 * Captures a single MutableState so that a later no-argument call passes it to one fixed function
 * and returns that value.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityLambda91(val state: MutableState<*>) : () -> Any? {
    override fun invoke(): Any? = `$r8$lambda$rEJN5YcFQwdV_HPLDYpI7UrEd5U`(state)

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): AppActivityLambda91 = AppActivityLambda91(state)
    }
}
