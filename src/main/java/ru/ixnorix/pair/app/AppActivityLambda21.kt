/*
 * Bundles the view model and three Compose states into a no-argument action that forwards them to
 * `$r8$lambda$0N_RjPzjFsYD0oEKUr19e_1bidk` when invoked.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityLambda21(
    private val viewModel: AppViewModel,
    private val durationModeState: MutableState<ChatDurationMode>,
    private val textState: MutableState<String>,
    private val flagState: MutableState<Boolean>,
) : Function0<kotlin.Unit> {
  public override fun invoke(): kotlin.Unit {
    // The states are passed by reference, so whatever the target writes into them is what their
    // owning composable reads on its next recomposition.
    return `$r8$lambda$0N_RjPzjFsYD0oEKUr19e_1bidk`(viewModel, durationModeState, textState, flagState)
  }

  public companion object {
    public fun create(
      viewModel: AppViewModel,
      durationModeState: MutableState<ChatDurationMode>,
      textState: MutableState<String>,
      flagState: MutableState<Boolean>,
    ): AppActivityLambda21 = AppActivityLambda21(
      viewModel, durationModeState, textState, flagState
    )
  }
}
