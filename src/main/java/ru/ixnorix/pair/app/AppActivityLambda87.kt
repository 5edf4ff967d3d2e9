/*
 * Binds a view model, a Context and four Compose state holders into a no-argument callback. Each
 * call forwards the six references, in constructor order, to one fixed function and returns its
 * result unchanged.
 */
package ru.ixnorix.pair.app

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

class AppActivityLambda87(
    val model: AppViewModel,
    val state: MutableState<*>,
    val context: Context,
    val state2: State<*>,
    val state3: State<*>,
    val mutableState2: MutableState<*>,
) : () -> Any? {
    /**
     * Context sits third, between the first MutableState and the two State holders; the target's
     * parameters must match.
     */
    override fun invoke(): Any? = `$r8$lambda$ioaN_eD3ICDAiyiiD7CIdDnwGE0`(
        model,
        state,
        context,
        state2,
        state3,
        mutableState2,
    )

    companion object {
        @JvmStatic
        fun create(
            model: AppViewModel,
            state: MutableState<*>,
            context: Context,
            state2: State<*>,
            state3: State<*>,
            mutableState2: MutableState<*>,
        ): AppActivityLambda87 = AppActivityLambda87(
            model,
            state,
            context,
            state2,
            state3,
            mutableState2,
        )
    }
}
