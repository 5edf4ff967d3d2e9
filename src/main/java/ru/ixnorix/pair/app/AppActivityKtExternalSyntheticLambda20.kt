/*
 * Captures an AppViewModel and three MutableState holders so they can be handed, later and through
 * a no-argument invoke, to a static AppActivityKt function.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityKtExternalSyntheticLambda20(
    @JvmField val `f$0`: AppViewModel,
    @JvmField val `f$1`: MutableState<*>,
    @JvmField val `f$2`: MutableState<*>,
    @JvmField val `f$3`: MutableState<*>,
) : Function0<Any?> {

    /**
     * Invoke adds no logic of its own: the return value and any exception come straight from the
     * target call.
     */
    override fun invoke(): Any? {
        return AppActivityKt.`$r8$lambda$Q5I0ALKKcgE0KhaQ_Khos5Nf1DU`(`f$0`, `f$1`, `f$2`, `f$3`)
    }

    companion object {
        @JvmStatic
        fun create(
            model: AppViewModel,
            state: MutableState<*>,
            state1: MutableState<*>,
            state2: MutableState<*>,
        ): AppActivityKtExternalSyntheticLambda20 {
            return AppActivityKtExternalSyntheticLambda20(model, state, state1, state2)
        }
    }
}
