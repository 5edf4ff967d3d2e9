/*
 * Packages a Home screen render call as a (Composer, Int) -> Unit object so the Home content can
 * be run later through the signature Compose uses for composable content.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.Composer

/**
 * Captures the view model, the Home screen value, three actions, a value callback and the changed
 * number for use in every later invoke.
 */
class AppActivityLambda23(
    private val viewModel: AppViewModel,
    private val home: AppScreen.Home,
    private val onFirstAction: () -> Unit,
    private val onSecondAction: () -> Unit,
    private val onThirdAction: () -> Unit,
    private val onValue: (String?) -> Unit,
    private val changed: Int,
) : Function2<Composer, Int, kotlin.Unit> {
  public override fun invoke(composer: Composer, flags: Int): kotlin.Unit {
    // Passes the captured values, then composer and flags, to `Home$lambda$352`; the identical ()
    // -> Unit types mean a reordering would go unnoticed by the compiler.
    return `Home$lambda$352`(viewModel, home, onFirstAction, onSecondAction, onThirdAction, onValue, changed, composer, flags)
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
    ): AppActivityLambda23 = AppActivityLambda23(
      viewModel, home, onFirstAction, onSecondAction, onThirdAction, onValue, changed
    )
  }
}
