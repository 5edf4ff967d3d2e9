/*
 * Works as a no-argument function that calls AppActivityKt.`TripsIntro$lambda$78` with ten
 * captured values: an AppViewModel, a Context, and four MutableState and four State objects. Each
 * call passes the same objects that were captured at construction.
 */
package ru.ixnorix.pair.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

class AppActivityKtExternalSyntheticLambda30(
    @JvmField val viewModel: AppViewModel,
    @JvmField val mutableState: MutableState<*>,
    @JvmField val secondMutableState: MutableState<*>,
    @JvmField val context: Context,
    @JvmField val state: State<*>,
    @JvmField val secondState: State<*>,
    @JvmField val thirdMutableState: MutableState<*>,
    @JvmField val thirdState: State<*>,
    @JvmField val fourthMutableState: MutableState<*>,
    @JvmField val fourthState: State<*>
) : () -> Any? {

    /**
     * The order is positional and mixes types: viewModel, two mutable states, context, two states,
     * then alternating mutable state and state. Swapping two same-typed arguments at construction
     * would still compile but hand the wrong state to the target.
     */
    override fun invoke(): Any? {
        return AppActivityKt.`TripsIntro$lambda$78`(viewModel, mutableState, secondMutableState, context, state, secondState, thirdMutableState, thirdState, fourthMutableState, fourthState)
    }

    companion object {
        /**
         * Mirrors the constructor's parameter order exactly. As long as an instance is reachable,
         * it keeps the captured Context and states reachable too.
         */
        @JvmStatic
        fun create(
            viewModel: AppViewModel,
            mutableState: MutableState<*>,
            secondMutableState: MutableState<*>,
            context: Context,
            state: State<*>,
            secondState: State<*>,
            thirdMutableState: MutableState<*>,
            thirdState: State<*>,
            fourthMutableState: MutableState<*>,
            fourthState: State<*>
        ): AppActivityKtExternalSyntheticLambda30 {
            return AppActivityKtExternalSyntheticLambda30(viewModel, mutableState, secondMutableState, context, state, secondState, thirdMutableState, thirdState, fourthMutableState, fourthState)
        }
    }
}
