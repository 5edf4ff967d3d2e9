/*
 * Captures seven values and exposes them as a callback taking two nullable strings, forwarding
 * everything to `$r8$lambda$wA8IuLVZweV8L1LW21GBHRrF3UU`.
 */
package ru.ixnorix.pair.app

import android.content.Context

import androidx.compose.runtime.MutableState

import ru.ixnorix.pair.app.net.DateIdea
import ru.ixnorix.pair.app.net.DatesOverview
import ru.ixnorix.pair.app.net.PairState

class AppActivityLambda213(
    private val overview: DatesOverview,
    private val viewModel: AppViewModel,
    private val idea: DateIdea,
    private val durationModeState: MutableState<ChatDurationMode>,
    private val context: Context,
    private val pairState: PairState,
    private val textState: MutableState<String>,
) : Function2<String?, String?, kotlin.Unit> {
  public override fun invoke(first: String?, second: String?): kotlin.Unit {
    // The seven captured values go first and the two call arguments last, in that order; a null
    // first or second is passed through unchanged, so any null handling belongs to the target.
    return `$r8$lambda$wA8IuLVZweV8L1LW21GBHRrF3UU`(overview, viewModel, idea, durationModeState, context, pairState, textState, first, second)
  }

  public companion object {
    public fun create(
      overview: DatesOverview,
      viewModel: AppViewModel,
      idea: DateIdea,
      durationModeState: MutableState<ChatDurationMode>,
      context: Context,
      pairState: PairState,
      textState: MutableState<String>,
    ): AppActivityLambda213 = AppActivityLambda213(
      overview, viewModel, idea, durationModeState, context, pairState, textState
    )
  }
}
