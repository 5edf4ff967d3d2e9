/*
 * Packages a Home screen render call as a (Composer, Int) -> Unit object, letting Compose code run
 * the Home content later with the seven values captured here.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.Composer

/**
 * All seven fields are read-only references set once by the constructor or create.
 */
class AppActivityLambda223(
    private val viewModel: AppViewModel,
    private val home: AppScreen.Home,
    private val onFirstAction: () -> Unit,
    private val onSecondAction: () -> Unit,
    private val onThirdAction: () -> Unit,
    private val onValue: (String?) -> Unit,
    private val changed: Int,
) : Function2<Composer, Int, kotlin.Unit> {
  public override fun invoke(composer: Composer, flags: Int): kotlin.Unit {
    // Appends the caller's composer and flags after the captured changed number; `Home$lambda$253`
    // receives all nine arguments by position, so their order must stay as written.
    return `Home$lambda$253`(viewModel, home, onFirstAction, onSecondAction, onThirdAction, onValue, changed, composer, flags)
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
    ): AppActivityLambda223 = AppActivityLambda223(
      viewModel, home, onFirstAction, onSecondAction, onThirdAction, onValue, changed
    )
  }
}
