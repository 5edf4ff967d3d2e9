/*
 * Packages a Home screen render call as a (Composer, Int) -> Unit object, the shape Compose uses
 * for composable content, so the call can be stored and run later with the seven values captured
 * at creation.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.Composer

/**
 * The changed value is fixed when the object is built, while flags arrive fresh on each invoke, so
 * both reach the target separately.
 */
class AppActivityLambda209(
    private val viewModel: AppViewModel,
    private val home: AppScreen.Home,
    private val onFirstAction: () -> Unit,
    private val onSecondAction: () -> Unit,
    private val onThirdAction: () -> Unit,
    private val onValue: (String?) -> Unit,
    private val changed: Int,
) : Function2<Composer, Int, kotlin.Unit> {
  public override fun invoke(composer: Composer, flags: Int): kotlin.Unit {
    // Arguments are positional: swapping the three () -> Unit actions would still compile but
    // would send each action to the wrong slot of `Home$lambda$240`.
    return `Home$lambda$240`(viewModel, home, onFirstAction, onSecondAction, onThirdAction, onValue, changed, composer, flags)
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
    ): AppActivityLambda209 = AppActivityLambda209(
      viewModel, home, onFirstAction, onSecondAction, onThirdAction, onValue, changed
    )
  }
}
