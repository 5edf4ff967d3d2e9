/*
 * Packs a view model, a Context and eight Compose state holders into a no-argument callback. On
 * each call the ten captured references are forwarded in constructor order to one fixed function,
 * whose result is returned as is. The holders are not copied, so the target acts on their contents
 * at call time rather than at construction.
 */
package ru.ixnorix.pair.app

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

class AppActivityLambda85(
    val model: AppViewModel,
    val state: MutableState<*>,
    val mutableState2: MutableState<*>,
    val context: Context,
    val state2: State<*>,
    val state3: State<*>,
    val mutableState4: MutableState<*>,
    val state4: State<*>,
    val mutableState5: MutableState<*>,
    val state5: State<*>,
) : () -> Any? {
    /**
     * Many arguments share the MutableState or State type; keep this order matched to the target's
     * parameters, as a swap would go unnoticed by the compiler.
     */
    override fun invoke(): Any? = `$r8$lambda$EdD9swNgQAZNGmwwEwc30klBZQ4`(
        model,
        state,
        mutableState2,
        context,
        state2,
        state3,
        mutableState4,
        state4,
        mutableState5,
        state5,
    )

    companion object {
        // @JvmStatic lets Java call create directly; it only forwards to the constructor.
        @JvmStatic
        fun create(
            model: AppViewModel,
            state: MutableState<*>,
            mutableState2: MutableState<*>,
            context: Context,
            state2: State<*>,
            state3: State<*>,
            mutableState4: MutableState<*>,
            state4: State<*>,
            mutableState5: MutableState<*>,
            state5: State<*>,
        ): AppActivityLambda85 = AppActivityLambda85(
            model,
            state,
            mutableState2,
            context,
            state2,
            state3,
            mutableState4,
            state4,
            mutableState5,
            state5,
        )
    }
}
