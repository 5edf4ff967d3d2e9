/*
 * Binds the view model to one invite and exposes the pair as a no-argument action forwarding to
 * `$r8$lambda$KYh_JGuv7Y8jxpGousRk287ClVs`.
 */
package ru.ixnorix.pair.app

import ru.ixnorix.pair.app.net.DateInvite

class AppActivityLambda218(
    private val viewModel: AppViewModel,
    private val invite: DateInvite,
) : Function0<kotlin.Unit> {
  public override fun invoke(): kotlin.Unit {
    // Uses the invite object given at creation, even if a different invite is current by the time
    // this runs.
    return `$r8$lambda$KYh_JGuv7Y8jxpGousRk287ClVs`(viewModel, invite)
  }

  public companion object {
    public fun create(viewModel: AppViewModel, invite: DateInvite): AppActivityLambda218 =
        AppActivityLambda218(
        viewModel, invite
    )
  }
}
