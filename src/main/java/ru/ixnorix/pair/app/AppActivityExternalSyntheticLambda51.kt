/*
 * Captures the view model, a context and eight Compose states, and turns them into a one-argument
 * function that receives text. invoke casts its argument to String and appends it as the last
 * parameter of hostPairingScreenUiLambda51, returning that call's result.
 */
package ru.ixnorix.pair.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

// Holds the captured values and forwards the entered text to the lambda body in AppActivity.kt.
class AppActivityExternalSyntheticLambda51(
    @JvmField val model: AppViewModel,
    @JvmField val state: MutableState<*>,
    @JvmField val state1: MutableState<*>,
    @JvmField val context: Context,
    @JvmField val state2: State<*>,
    @JvmField val state3: State<*>,
    @JvmField val state4: MutableState<*>,
    @JvmField val state5: State<*>,
    @JvmField val state6: MutableState<*>,
    @JvmField val state7: State<*>
) : Function1<Any?, Any?> {

    /**
     * The cast happens before the call, so a null or non-String argument throws here and
     * hostPairingScreenUiLambda51 is only reached with a String. For example, invoke("abc") passes
     * "abc" right after state7.
     */
    override fun invoke(o: Any?): Any? {
        return hostPairingScreenUiLambda51(model, state, state1, context, state2, state3, state4, state5, state6,
            state7, o as String)
    }

    companion object {
        @JvmStatic
        fun create(
            model: AppViewModel,
            state: MutableState<*>,
            state1: MutableState<*>,
            context: Context,
            state2: State<*>,
            state3: State<*>,
            state4: MutableState<*>,
            state5: State<*>,
            state6: MutableState<*>,
            state7: State<*>
        ): AppActivityExternalSyntheticLambda51 {
            return AppActivityExternalSyntheticLambda51(model, state, state1, context, state2, state3, state4,
                state5, state6, state7)
        }
    }
}
