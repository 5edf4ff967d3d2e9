/*
 * Works as a no-argument function that calls AppActivityKt.`AppRoot$lambda$36` with a captured
 * AppViewModel and two MutableState objects.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityKtExternalSyntheticLambda306(
    @JvmField val viewModel: AppViewModel,
    @JvmField val mutableState: MutableState<*>,
    @JvmField val secondMutableState: MutableState<*>
) : () -> Any? {

    /**
     * Arguments keep the constructor order: viewModel, then mutableState, then secondMutableState.
     * If the two states were swapped at construction, they would be swapped here too.
     */
    override fun invoke(): Any? {
        return AppActivityKt.`AppRoot$lambda$36`(viewModel, mutableState, secondMutableState)
    }

    companion object {
        @JvmStatic
        fun create(
            viewModel: AppViewModel,
            mutableState: MutableState<*>,
            secondMutableState: MutableState<*>
        ): AppActivityKtExternalSyntheticLambda306 {
            return AppActivityKtExternalSyntheticLambda306(viewModel, mutableState, secondMutableState)
        }
    }
}
