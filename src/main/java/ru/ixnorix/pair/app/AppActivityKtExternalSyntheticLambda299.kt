/*
 * Captures one MutableState and works as a no-argument function that forwards it to
 * AppActivityKt.`PairSessionStartSheet$lambda$170`.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityKtExternalSyntheticLambda299(
    @JvmField val mutableState: MutableState<*>
) : () -> Any? {

    /**
     * Every call passes the same state object given at construction and returns whatever the
     * target returns.
     */
    override fun invoke(): Any? {
        return AppActivityKt.`PairSessionStartSheet$lambda$170`(mutableState)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): AppActivityKtExternalSyntheticLambda299 {
            return AppActivityKtExternalSyntheticLambda299(mutableState)
        }
    }
}
