/*
 * Binds a view model, a Context and seven Compose state holders into one String callback. Each
 * call hands all nine captured values, in constructor order, and then the incoming string to a
 * fixed function, returning its result unchanged. The holders are passed as references, so that
 * function can read or write their current contents.
 */
package ru.ixnorix.pair.app

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

class AppActivityLambda76(
    val mutableState: MutableState<*>,
    val model: AppViewModel,
    val state: State<*>,
    val mutableState2: MutableState<*>,
    val mutableState3: MutableState<*>,
    val context: Context,
    val state2: State<*>,
    val state3: State<*>,
    val mutableState4: MutableState<*>,
) : (String) -> Any? {
    /**
     * The string always goes last, after mutableState4; reordering the fields or constructor
     * parameters would shift every value the target receives.
     */
    override fun invoke(p1: String): Any? = `$r8$lambda$48T1BPb8XawkWrLgA4TXAqE2EKo`(
        mutableState,
        model,
        state,
        mutableState2,
        mutableState3,
        context,
        state2,
        state3,
        mutableState4,
        p1,
    )

    companion object {
        // @JvmStatic lets Java callers use create as a plain static method; it only calls the
        // constructor with the same arguments.
        @JvmStatic
        fun create(
            mutableState: MutableState<*>,
            model: AppViewModel,
            state: State<*>,
            mutableState2: MutableState<*>,
            mutableState3: MutableState<*>,
            context: Context,
            state2: State<*>,
            state3: State<*>,
            mutableState4: MutableState<*>,
        ): AppActivityLambda76 = AppActivityLambda76(
            mutableState,
            model,
            state,
            mutableState2,
            mutableState3,
            context,
            state2,
            state3,
            mutableState4,
        )
    }
}
