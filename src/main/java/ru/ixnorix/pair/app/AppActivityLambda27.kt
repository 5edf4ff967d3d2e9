/*
 * Captures the view model, a Context and four Compose states as a no-argument action that forwards
 * them to `$r8$lambda$0XwT9aagYGOjtU8KSWBNGdTcxCk`.
 */
package ru.ixnorix.pair.app

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/**
 * textState and flagState are writable holders, while firstText and secondText are read-only State
 * views.
 */
class AppActivityLambda27(
    private val viewModel: AppViewModel,
    private val textState: MutableState<String>,
    private val context: Context,
    private val firstText: State<String?>,
    private val secondText: State<String?>,
    private val flagState: MutableState<Boolean>,
) : Function0<kotlin.Unit> {
  public override fun invoke(): kotlin.Unit {
    // The target reads firstText and secondText at call time, not creation time, because the State
    // holders themselves are passed; argument order must match the target's parameters.
    return `$r8$lambda$0XwT9aagYGOjtU8KSWBNGdTcxCk`(viewModel, textState, context, firstText, secondText, flagState)
  }

  public companion object {
    public fun create(
      viewModel: AppViewModel,
      textState: MutableState<String>,
      context: Context,
      firstText: State<String?>,
      secondText: State<String?>,
      flagState: MutableState<Boolean>,
    ): AppActivityLambda27 = AppActivityLambda27(
      viewModel, textState, context, firstText, secondText, flagState
    )
  }
}
