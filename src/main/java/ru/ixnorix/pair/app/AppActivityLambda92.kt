/*
 * Keeps one MutableState reference and forwards it, unchanged, to a fixed function whenever invoke
 * is called.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityLambda92(val state: MutableState<*>) : () -> Any? {
    override fun invoke(): Any? = `$r8$lambda$erptj0trix03gLQX39TxD4bL_2s`(state)

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): AppActivityLambda92 = AppActivityLambda92(state)
    }
}
