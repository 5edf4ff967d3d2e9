/*
 * Has the same bundle as AppActivityExternalSyntheticLambda321 but runs homeLambda312: the
 * captured model, Home value, callbacks and int are stored once and forwarded on every call.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.Composer

class AppActivityExternalSyntheticLambda324(
  @JvmField val model: AppViewModel,
  @JvmField val home: AppScreen.Home,
  @JvmField val onFirst: () -> Unit,
  @JvmField val onSecond: () -> Unit,
  @JvmField val onThird: () -> Unit,
  @JvmField val onValue: (Long?) -> Unit,
  @JvmField val changed: Int,
) : (Composer, Int) -> Unit {
  /**
   * p1 and p2 follow the seven captured values, which must stay in the callee's order because the
   * three () -> Unit callbacks are interchangeable to the compiler.
   */
  override operator fun invoke(p1: Composer, p2: Int): kotlin.Unit =
    homeLambda312(model, home, onFirst, onSecond, onThird, onValue, changed, p1, p2)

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
    ): AppActivityExternalSyntheticLambda324 = AppActivityExternalSyntheticLambda324(model, home, onFirst, onSecond, onThird, onValue, changed)
  }
}
