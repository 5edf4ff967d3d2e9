/*
 * Works as a no-argument function that calls AppActivityKt.`QuizSummarySheet$lambda$242` with a
 * captured AppViewModel and two MutableState objects.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityKtExternalSyntheticLambda316(
    @JvmField val viewModel: AppViewModel,
    @JvmField val mutableState: MutableState<*>,
    @JvmField val secondMutableState: MutableState<*>
) : () -> Any? {

    /**
     * The arguments follow the constructor order, viewModel, mutableState, secondMutableState. The
     * same three objects are passed on every call.
     */
    override fun invoke(): Any? {
        return AppActivityKt.`QuizSummarySheet$lambda$242`(viewModel, mutableState, secondMutableState)
    }

    companion object {
        @JvmStatic
        fun create(
            viewModel: AppViewModel,
            mutableState: MutableState<*>,
            secondMutableState: MutableState<*>
        ): AppActivityKtExternalSyntheticLambda316 {
            return AppActivityKtExternalSyntheticLambda316(viewModel, mutableState, secondMutableState)
        }
    }
}
