/*
 * Binds an AppViewModel, a read-only State and a MutableState into a no-argument function. It
 * forwards all three, in field order, to a static AppActivityKt function and returns the result.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

class AppActivityKtExternalSyntheticLambda203(
    @JvmField val `f$0`: AppViewModel,
    @JvmField val `f$1`: State<*>,
    @JvmField val `f$2`: MutableState<*>,
) : Function0<Any?> {

    override fun invoke(): Any? {
        return AppActivityKt.`$r8$lambda$UUatXMwRmzyYUlTzt50rmlRmGhk`(`f$0`, `f$1`, `f$2`)
    }

    companion object {
        @JvmStatic
        fun create(model: AppViewModel, state: State<*>, state1: MutableState<*>): AppActivityKtExternalSyntheticLambda203 {
            return AppActivityKtExternalSyntheticLambda203(model, state, state1)
        }
    }
}
