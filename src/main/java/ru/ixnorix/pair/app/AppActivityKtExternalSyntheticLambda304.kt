/*
 * Captures one MutableState and works as a no-argument function that forwards it to
 * AppActivityKt.`PairSessionJoinSheet$lambda$160`.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityKtExternalSyntheticLambda304(
    @JvmField val mutableState: MutableState<*>
) : () -> Any? {

    /**
     * The same state object is passed on every call, and the target's result is returned
     * unchanged.
     */
    override fun invoke(): Any? {
        return AppActivityKt.`PairSessionJoinSheet$lambda$160`(mutableState)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): AppActivityKtExternalSyntheticLambda304 {
            return AppActivityKtExternalSyntheticLambda304(mutableState)
        }
    }
}
