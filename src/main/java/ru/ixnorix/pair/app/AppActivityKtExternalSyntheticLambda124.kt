/*
 * Binds an AppViewModel and one MutableState into a no-argument function that forwards both, in
 * that order, to a static AppActivityKt function and returns its result.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityKtExternalSyntheticLambda124(
    @JvmField val `f$0`: AppViewModel,
    @JvmField val `f$1`: MutableState<*>,
) : Function0<Any?> {

    override fun invoke(): Any? {
        return AppActivityKt.`$r8$lambda$kSX0GZr_yWxqFsuREqHZsrc3Ej8`(`f$0`, `f$1`)
    }

    companion object {
        @JvmStatic
        fun create(model: AppViewModel, state: MutableState<*>): AppActivityKtExternalSyntheticLambda124 {
            return AppActivityKtExternalSyntheticLambda124(model, state)
        }
    }
}
