/*
 * Captures a view model, a Context and eight Compose state holders so that a no-argument callback
 * can reach all of them later. The holders are stored as references, not as snapshots of their
 * values, so the target sees whatever they contain at call time. invoke forwards all ten in
 * constructor order and returns the target's result unchanged.
 */
package ru.ixnorix.pair.app

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

class AppActivityLambda81(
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
     * The argument order here must match the target's parameter list exactly, since many
     * parameters share the same type and a swap would still compile.
     */
    override fun invoke(): Any? = `$r8$lambda$9bKx4__DiUoADZdOK6eOstvLYIc`(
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
        // @JvmStatic exposes create to Java as a static method; it only builds the object.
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
        ): AppActivityLambda81 = AppActivityLambda81(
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
