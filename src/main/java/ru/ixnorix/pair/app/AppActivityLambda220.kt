/*
 * Binds the view model, an invite and a text state into a no-argument action that forwards them to
 * `$r8$lambda$B7hv86aMV7h_jYbLHANqAzKwJyk`.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

import ru.ixnorix.pair.app.net.DateInvite

class AppActivityLambda220(
    private val viewModel: AppViewModel,
    private val invite: DateInvite,
    private val textState: MutableState<String>,
) : Function0<kotlin.Unit> {
  public override fun invoke(): kotlin.Unit {
    // The text state is passed as the caller's holder, so changes made through it show up in the
    // caller.
    return `$r8$lambda$B7hv86aMV7h_jYbLHANqAzKwJyk`(viewModel, invite, textState)
  }

  public companion object {
    public fun create(
      viewModel: AppViewModel,
      invite: DateInvite,
      textState: MutableState<String>,
    ): AppActivityLambda220 = AppActivityLambda220(
      viewModel, invite, textState
    )
  }
}
