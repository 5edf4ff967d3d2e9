/*
 * Pairs the view model with a text state as a no-argument action forwarding to
 * `$r8$lambda$yNq8EZ5uA9ibpAn10w1HhIyyzw4`.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityLambda224(
    private val viewModel: AppViewModel,
    private val textState: MutableState<String>,
) : Function0<kotlin.Unit> {
  public override fun invoke(): kotlin.Unit {
    // Hands over the state holder rather than a snapshot of its text, so the target sees the
    // current value.
    return `$r8$lambda$yNq8EZ5uA9ibpAn10w1HhIyyzw4`(viewModel, textState)
  }

  public companion object {
    public fun create(viewModel: AppViewModel, textState: MutableState<String>): AppActivityLambda224 =
        AppActivityLambda224(
        viewModel, textState
    )
  }
}
