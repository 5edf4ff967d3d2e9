/*
 * Captures one MutableState and works as a no-argument function that forwards it to
 * AppActivityKt.`AppRoot$lambda$32$lambda$7`.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityKtExternalSyntheticLambda307(
    @JvmField val mutableState: MutableState<*>
) : () -> Any? {

    /**
     * Every call passes the same state object and returns the target's result.
     */
    override fun invoke(): Any? {
        return AppActivityKt.`AppRoot$lambda$32$lambda$7`(mutableState)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): AppActivityKtExternalSyntheticLambda307 {
            return AppActivityKtExternalSyntheticLambda307(mutableState)
        }
    }
}
