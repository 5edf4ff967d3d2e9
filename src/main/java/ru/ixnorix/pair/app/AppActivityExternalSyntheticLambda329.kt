/*
 * Has the same shape as the other Home bundles here and differs only in its target: invoking it
 * with a Composer and an Int runs homeLambda317 with the seven captured values.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.Composer

class AppActivityExternalSyntheticLambda329(
  @JvmField val model: AppViewModel,
  @JvmField val home: AppScreen.Home,
  @JvmField val onFirst: () -> Unit,
  @JvmField val onSecond: () -> Unit,
  @JvmField val onThird: () -> Unit,
  @JvmField val onValue: (Long?) -> Unit,
  @JvmField val changed: Int,
) : (Composer, Int) -> Unit {
  /**
   * changed is the int fixed at creation, while p2 is the int supplied by each caller; both are
   * passed, changed first.
   */
  override operator fun invoke(p1: Composer, p2: Int): kotlin.Unit =
    homeLambda317(model, home, onFirst, onSecond, onThird, onValue, changed, p1, p2)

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
    ): AppActivityExternalSyntheticLambda329 = AppActivityExternalSyntheticLambda329(model, home, onFirst, onSecond, onThird, onValue, changed)
  }
}
