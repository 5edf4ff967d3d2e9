/*
 * Packages a Home screen render call as a (Composer, Int) -> Unit object, so Compose-style code
 * can run it later with the seven captured values.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.Composer

/**
 * Holds the view model, the Home screen value, three actions, a value callback and the changed
 * number unchanged until invoke.
 */
class AppActivityLambda214(
    private val viewModel: AppViewModel,
    private val home: AppScreen.Home,
    private val onFirstAction: () -> Unit,
    private val onSecondAction: () -> Unit,
    private val onThirdAction: () -> Unit,
    private val onValue: (String?) -> Unit,
    private val changed: Int,
) : Function2<Composer, Int, kotlin.Unit> {
  public override fun invoke(composer: Composer, flags: Int): kotlin.Unit {
    // The captured changed number comes before the composer and flags; all arguments are
    // positional and must match `Home$lambda$244` one for one.
    return `Home$lambda$244`(viewModel, home, onFirstAction, onSecondAction, onThirdAction, onValue, changed, composer, flags)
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
    ): AppActivityLambda214 = AppActivityLambda214(
      viewModel, home, onFirstAction, onSecondAction, onThirdAction, onValue, changed
    )
  }
}
