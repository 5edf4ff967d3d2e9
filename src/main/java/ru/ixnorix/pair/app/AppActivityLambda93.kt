/*
 * Stores a MutableState and exposes it as a zero-argument function whose call forwards the holder
 * to one target.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityLambda93(val state: MutableState<*>) : () -> Any? {
    override fun invoke(): Any? = `$r8$lambda$2V4uM4xVkVeWKkh_KfH_jxGQZ9E`(state)

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): AppActivityLambda93 = AppActivityLambda93(state)
    }
}
