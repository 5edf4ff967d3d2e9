/*
 * Captures a PairState, an Android Context and five Compose state holders, two read-only and three
 * mutable. It exposes them as a no-argument function that forwards all seven to a static
 * AppActivityKt function.
 */
package ru.ixnorix.pair.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import ru.ixnorix.pair.app.net.PairState

class AppActivityKtExternalSyntheticLambda206(
    @JvmField val `f$0`: PairState,
    @JvmField val `f$1`: MutableState<*>,
    @JvmField val `f$2`: MutableState<*>,
    @JvmField val `f$3`: Context,
    @JvmField val `f$4`: State<*>,
    @JvmField val `f$5`: State<*>,
    @JvmField val `f$6`: MutableState<*>,
) : Function0<Any?> {

    /**
     * Order is positional: f$1, f$2 and f$6 share the MutableState type, and f$4 and f$5 share
     * State. A swap among them compiles but passes the wrong holder.
     */
    override fun invoke(): Any? {
        return AppActivityKt.`$r8$lambda$UJ20t_fXKwbDPa1dilyzlJ90zio`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`)
    }

    companion object {
        @JvmStatic
        fun create(
            state: PairState,
            state1: MutableState<*>,
            state2: MutableState<*>,
            context: Context,
            state3: State<*>,
            state4: State<*>,
            state5: MutableState<*>,
        ): AppActivityKtExternalSyntheticLambda206 {
            return AppActivityKtExternalSyntheticLambda206(state, state1, state2, context, state3, state4, state5)
        }
    }
}
