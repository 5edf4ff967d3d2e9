/*
 * Holds an AppViewModel and a MutableState. Every invoke forwards the same two references, in
 * field order, to a static AppActivityKt function and returns what it returns.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityKtExternalSyntheticLambda131(
    @JvmField val `f$0`: AppViewModel,
    @JvmField val `f$1`: MutableState<*>,
) : Function0<Any?> {

    override fun invoke(): Any? {
        return AppActivityKt.`$r8$lambda$4SGzBm70ZPkuwbmIqX3kJmnXh1k`(`f$0`, `f$1`)
    }

    companion object {
        @JvmStatic
        fun create(model: AppViewModel, state: MutableState<*>): AppActivityKtExternalSyntheticLambda131 {
            return AppActivityKtExternalSyntheticLambda131(model, state)
        }
    }
}
