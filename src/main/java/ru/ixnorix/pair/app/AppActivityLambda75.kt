/*
 * Stores one MutableState and forwards it to a fixed function each time invoke runs; nothing else
 * is kept between calls.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityLambda75(val state: MutableState<*>) : () -> Any? {
    override fun invoke(): Any? = `$r8$lambda$pKTQALd5Cy1zFuSznOXZdu_Wvoo`(state)

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): AppActivityLambda75 = AppActivityLambda75(state)
    }
}
