/*
 * Wraps a single MutableState so a caller can trigger one fixed function with it and receive that
 * function's result.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityLambda95(val state: MutableState<*>) : () -> Any? {
    override fun invoke(): Any? = `$r8$lambda$C_jB_m36pOvJll_Uh5BSiXBB2vU`(state)

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): AppActivityLambda95 = AppActivityLambda95(state)
    }
}
