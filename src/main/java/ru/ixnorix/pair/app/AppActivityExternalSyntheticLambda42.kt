/*
 * Binds the view model, a Boolean holder and a State of nullable AppPrefs to invokeEvent42 and
 * exposes them as a no-argument action.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

class AppActivityExternalSyntheticLambda42(
  @JvmField val model: AppViewModel,
  @JvmField val mutable: MutableState<Boolean>,
  @JvmField val stateValue: State<ru.ixnorix.pair.app.AppPrefs?>,
) : () -> Unit {
  /**
   * stateValue may hold null; this class passes it on without reading it.
   */
  override operator fun invoke(): kotlin.Unit =
    invokeEvent42(model, mutable, stateValue)

  companion object {
    @JvmStatic
    fun create(
      model: AppViewModel,
      mutable: MutableState<Boolean>,
      stateValue: State<ru.ixnorix.pair.app.AppPrefs?>,
    ): AppActivityExternalSyntheticLambda42 = AppActivityExternalSyntheticLambda42(model, mutable,
        stateValue)
  }
}
