/*
 * Stores the Home screen inputs once and replays them into homeLambda323 each time the (Composer,
 * Int) function is invoked; the fields are vals, so the references never change after
 * construction.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.Composer

class AppActivityExternalSyntheticLambda331(
  @JvmField val model: AppViewModel,
  @JvmField val home: AppScreen.Home,
  @JvmField val onFirst: () -> Unit,
  @JvmField val onSecond: () -> Unit,
  @JvmField val onThird: () -> Unit,
  @JvmField val onValue: (Long?) -> Unit,
  @JvmField val changed: Int,
) : (Composer, Int) -> Unit {
  override operator fun invoke(p1: Composer, p2: Int): kotlin.Unit =
    homeLambda323(model, home, onFirst, onSecond, onThird, onValue, changed, p1, p2)

  companion object {
    // @JvmStatic makes create a static method for Java code, and it builds the same instance the
    // constructor would.
    @JvmStatic
    fun create(
      model: AppViewModel,
      home: AppScreen.Home,
      onFirst: () -> Unit,
      onSecond: () -> Unit,
      onThird: () -> Unit,
      onValue: (Long?) -> Unit,
      changed: Int,
    ): AppActivityExternalSyntheticLambda331 = AppActivityExternalSyntheticLambda331(model, home, onFirst, onSecond, onThird, onValue, changed)
  }
}
