/*
 * Pairs the view model with a text state as a no-argument action forwarding to
 * `$r8$lambda$sPNECdzchWdH5OI_eQAZXM4Tv4Y`.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityLambda268(
    private val viewModel: AppViewModel,
    private val textState: MutableState<String>,
) : Function0<kotlin.Unit> {
  public override fun invoke(): kotlin.Unit {
    // The state holder is passed rather than its value, so the target reads the text current at
    // the time of the call.
    return `$r8$lambda$sPNECdzchWdH5OI_eQAZXM4Tv4Y`(viewModel, textState)
  }

  public companion object {
    public fun create(viewModel: AppViewModel, textState: MutableState<String>): AppActivityLambda268 =
        AppActivityLambda268(
        viewModel, textState
    )
  }
}
