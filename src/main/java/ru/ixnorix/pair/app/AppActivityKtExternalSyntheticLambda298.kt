/*
 * Captures one MutableState and works as a no-argument function that forwards it to
 * AppActivityKt.`PairSessionStartSheet$lambda$173`.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityKtExternalSyntheticLambda298(
    @JvmField val mutableState: MutableState<*>
) : () -> Any? {

    /**
     * The state is held by reference, so every call passes the same state object, not a copy of
     * its value.
     */
    override fun invoke(): Any? {
        return AppActivityKt.`PairSessionStartSheet$lambda$173`(mutableState)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): AppActivityKtExternalSyntheticLambda298 {
            return AppActivityKtExternalSyntheticLambda298(mutableState)
        }
    }
}
