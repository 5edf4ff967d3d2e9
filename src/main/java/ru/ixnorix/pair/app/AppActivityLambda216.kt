/*
 * Packages a Home screen render call as a (Composer, Int) -> Unit object so the Home content can
 * be run later with the values captured when it was created.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.Composer

/**
 * Only composer and flags change between calls; the seven constructor values stay the same for the
 * object's whole life.
 */
class AppActivityLambda216(
    private val viewModel: AppViewModel,
    private val home: AppScreen.Home,
    private val onFirstAction: () -> Unit,
    private val onSecondAction: () -> Unit,
    private val onThirdAction: () -> Unit,
    private val onValue: (String?) -> Unit,
    private val changed: Int,
) : Function2<Composer, Int, kotlin.Unit> {
  public override fun invoke(composer: Composer, flags: Int): kotlin.Unit {
    // Forwards to `Home$lambda$247`; the three () -> Unit actions share one type, so their order
    // is kept only by position.
    return `Home$lambda$247`(viewModel, home, onFirstAction, onSecondAction, onThirdAction, onValue, changed, composer, flags)
  }

  public companion object {
    public fun create(
      viewModel: AppViewModel,
      home: AppScreen.Home,
      onFirstAction: () -> Unit,
      onSecondAction: () -> Unit,
      onThirdAction: () -> Unit,
      onValue: (String?) -> Unit,
      changed: Int,
    ): AppActivityLambda216 = AppActivityLambda216(
      viewModel, home, onFirstAction, onSecondAction, onThirdAction, onValue, changed
    )
  }
}
