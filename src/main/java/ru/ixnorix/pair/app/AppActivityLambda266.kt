/*
 * Binds the view model, an invite and a text state into a callback taking a nullable Boolean,
 * forwarded to `$r8$lambda$rHSlYHpbPaYvvNsyWXAuUas7aqY`.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

import ru.ixnorix.pair.app.net.DateInvite

class AppActivityLambda266(
    private val viewModel: AppViewModel,
    private val invite: DateInvite,
    private val textState: MutableState<String>,
) : Function1<Boolean?, kotlin.Unit> {
  /**
   * checked may be true, false or null; all three reach the target unchanged after the three
   * captured values.
   */
  public override fun invoke(checked: Boolean?): kotlin.Unit {
    return `$r8$lambda$rHSlYHpbPaYvvNsyWXAuUas7aqY`(viewModel, invite, textState, checked)
  }

  public companion object {
    public fun create(
      viewModel: AppViewModel,
      invite: DateInvite,
      textState: MutableState<String>,
    ): AppActivityLambda266 = AppActivityLambda266(
      viewModel, invite, textState
    )
  }
}
