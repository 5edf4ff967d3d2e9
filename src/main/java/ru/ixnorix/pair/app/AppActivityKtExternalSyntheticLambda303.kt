/*
 * Captures one MutableState and works as a no-argument function that forwards it to
 * AppActivityKt.`PairSessionJoinSheet$lambda$163`.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityKtExternalSyntheticLambda303(
    @JvmField val mutableState: MutableState<*>
) : () -> Any? {

    /**
     * The same state object is passed on every call and is never a snapshot of its value.
     */
    override fun invoke(): Any? {
        return AppActivityKt.`PairSessionJoinSheet$lambda$163`(mutableState)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): AppActivityKtExternalSyntheticLambda303 {
            return AppActivityKtExternalSyntheticLambda303(mutableState)
        }
    }
}
