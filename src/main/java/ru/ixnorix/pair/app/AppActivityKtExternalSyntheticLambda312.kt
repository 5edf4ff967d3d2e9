/*
 * Works as a no-argument function that calls AppActivityKt.`QuizModeSheet$lambda$246` with a
 * captured AppViewModel and MutableState.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityKtExternalSyntheticLambda312(
    @JvmField val viewModel: AppViewModel,
    @JvmField val mutableState: MutableState<*>
) : () -> Any? {

    /**
     * Both objects are passed by reference on every call, and the target's return value is passed
     * back.
     */
    override fun invoke(): Any? {
        return AppActivityKt.`QuizModeSheet$lambda$246`(viewModel, mutableState)
    }

    companion object {
        @JvmStatic
        fun create(viewModel: AppViewModel, mutableState: MutableState<*>): AppActivityKtExternalSyntheticLambda312 {
            return AppActivityKtExternalSyntheticLambda312(viewModel, mutableState)
        }
    }
}
