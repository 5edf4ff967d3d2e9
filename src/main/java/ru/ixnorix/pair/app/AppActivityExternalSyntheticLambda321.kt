/*
 * Packages a view model, a Home screen value, four callbacks and an int into a (Composer, Int) ->
 * Unit, so the bundle can be passed on as content and later run through homeLambda310.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.Composer

class AppActivityExternalSyntheticLambda321(
  @JvmField val model: AppViewModel,
  @JvmField val home: AppScreen.Home,
  @JvmField val onFirst: () -> Unit,
  @JvmField val onSecond: () -> Unit,
  @JvmField val onThird: () -> Unit,
  @JvmField val onValue: (Long?) -> Unit,
  @JvmField val changed: Int,
) : (Composer, Int) -> Unit {
  /**
   * Arguments go in the callee's exact order; onFirst, onSecond and onThird share a type, so
   * swapping them would compile yet wire the wrong callback.
   */
  override operator fun invoke(p1: Composer, p2: Int): kotlin.Unit =
    homeLambda310(model, home, onFirst, onSecond, onThird, onValue, changed, p1, p2)

  companion object {
    @JvmStatic
    fun create(
      model: AppViewModel,
      home: AppScreen.Home,
      onFirst: () -> Unit,
      onSecond: () -> Unit,
      onThird: () -> Unit,
      onValue: (Long?) -> Unit,
      changed: Int,
    ): AppActivityExternalSyntheticLambda321 = AppActivityExternalSyntheticLambda321(model, home, onFirst, onSecond, onThird, onValue, changed)
  }
}
