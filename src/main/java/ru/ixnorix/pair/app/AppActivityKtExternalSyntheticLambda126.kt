/*
 * Holds an AppViewModel and a MutableState. On each invoke it calls a static AppActivityKt
 * function with them in field order and returns that call's result unchanged.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityKtExternalSyntheticLambda126(
    @JvmField val `f$0`: AppViewModel,
    @JvmField val `f$1`: MutableState<*>,
) : Function0<Any?> {

    override fun invoke(): Any? {
        return AppActivityKt.`$r8$lambda$MzaaSHNBSLY9w__MOTsNno5ElG0`(`f$0`, `f$1`)
    }

    companion object {
        @JvmStatic
        fun create(model: AppViewModel, state: MutableState<*>): AppActivityKtExternalSyntheticLambda126 {
            return AppActivityKtExternalSyntheticLambda126(model, state)
        }
    }
}
