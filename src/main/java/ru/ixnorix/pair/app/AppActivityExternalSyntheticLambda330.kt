/*
 * Binds a view model, a Home value, three plain callbacks, a Long? callback and an int to
 * homeLambda321, exposing them as a (Composer, Int) -> Unit.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.Composer

class AppActivityExternalSyntheticLambda330(
  @JvmField val model: AppViewModel,
  @JvmField val home: AppScreen.Home,
  @JvmField val onFirst: () -> Unit,
  @JvmField val onSecond: () -> Unit,
  @JvmField val onThird: () -> Unit,
  @JvmField val onValue: (Long?) -> Unit,
  @JvmField val changed: Int,
) : (Composer, Int) -> Unit {
  /**
   * onValue accepts null, so the callee can report an absent Long; this class passes the callback
   * through without calling it.
   */
  override operator fun invoke(p1: Composer, p2: Int): kotlin.Unit =
    homeLambda321(model, home, onFirst, onSecond, onThird, onValue, changed, p1, p2)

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
    ): AppActivityExternalSyntheticLambda330 = AppActivityExternalSyntheticLambda330(model, home, onFirst, onSecond, onThird, onValue, changed)
  }
}
