/*
 * Captures a view model, a Context and eight Compose state holders behind a callback that takes a
 * String. Every call forwards the ten captured values in constructor order, followed by the
 * string, to a fixed function and returns what it yields. Because only references are kept, the
 * target works on the holders' contents as they are when the callback fires.
 */
package ru.ixnorix.pair.app

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

class AppActivityLambda83(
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
) : (String) -> Any? {
    /**
     * Several parameters share a type, so a reordered argument would still compile; the string
     * must stay last.
     */
    override fun invoke(p1: String): Any? = `$r8$lambda$6SF5C0cIGE_Xy1CL9BuF785qQGY`(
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
        p1,
    )

    companion object {
        // @JvmStatic makes create callable from Java without the Companion instance; it only calls
        // the constructor.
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
        ): AppActivityLambda83 = AppActivityLambda83(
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
