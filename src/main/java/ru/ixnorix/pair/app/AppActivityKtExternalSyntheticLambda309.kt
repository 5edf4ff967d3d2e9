/*
 * Works as a no-argument function that calls AppActivityKt.`AppRoot$lambda$27$lambda$10$lambda$9`
 * with a captured AppViewModel and two MutableState objects.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityKtExternalSyntheticLambda309(
    @JvmField val viewModel: AppViewModel,
    @JvmField val mutableState: MutableState<*>,
    @JvmField val secondMutableState: MutableState<*>
) : () -> Any? {

    /**
     * The order is fixed as viewModel, mutableState, secondMutableState. Both states are shared by
     * reference, so any other holder of those objects works with the same state instances.
     */
    override fun invoke(): Any? {
        return AppActivityKt.`AppRoot$lambda$27$lambda$10$lambda$9`(viewModel, mutableState, secondMutableState)
    }

    companion object {
        @JvmStatic
        fun create(
            viewModel: AppViewModel,
            mutableState: MutableState<*>,
            secondMutableState: MutableState<*>
        ): AppActivityKtExternalSyntheticLambda309 {
            return AppActivityKtExternalSyntheticLambda309(viewModel, mutableState, secondMutableState)
        }
    }
}
