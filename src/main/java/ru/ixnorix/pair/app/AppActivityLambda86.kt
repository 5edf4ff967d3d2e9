/*
 * Captures a MutableState, the view model, a Context and four more state holders for a no-argument
 * callback. Here the first MutableState precedes the model, and invoke keeps this constructor
 * order when forwarding all seven references to its fixed function.
 */
package ru.ixnorix.pair.app

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

class AppActivityLambda86(
    val state: MutableState<*>,
    val model: AppViewModel,
    val mutableState2: MutableState<*>,
    val context: Context,
    val state2: State<*>,
    val state3: State<*>,
    val mutableState4: MutableState<*>,
) : () -> Any? {
    /**
     * Order must follow the target's parameters; holders of equal type can be swapped without a
     * compile error.
     */
    override fun invoke(): Any? = `$r8$lambda$kfBX7D1IKRNc4rRzwhFXhJ3RT_U`(
        state,
        model,
        mutableState2,
        context,
        state2,
        state3,
        mutableState4,
    )

    companion object {
        // @JvmStatic exposes this factory to Java as a static method.
        @JvmStatic
        fun create(
            state: MutableState<*>,
            model: AppViewModel,
            mutableState2: MutableState<*>,
            context: Context,
            state2: State<*>,
            state3: State<*>,
            mutableState4: MutableState<*>,
        ): AppActivityLambda86 = AppActivityLambda86(
            state,
            model,
            mutableState2,
            context,
            state2,
            state3,
            mutableState4,
        )
    }
}
