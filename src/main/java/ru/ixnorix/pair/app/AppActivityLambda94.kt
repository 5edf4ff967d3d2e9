/*
 * Binds one MutableState into a no-argument callback; each call passes that same holder to a fixed
 * function.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityLambda94(val state: MutableState<*>) : () -> Any? {
    override fun invoke(): Any? = `$r8$lambda$mgyhp2nNDuh076IsS25kD_X81yU`(state)

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): AppActivityLambda94 = AppActivityLambda94(state)
    }
}
