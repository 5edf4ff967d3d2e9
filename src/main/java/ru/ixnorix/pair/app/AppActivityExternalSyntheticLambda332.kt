/*
 * Packs a view model and two MutableState<Unit> holders into a no-argument action that calls
 * invokeModelStates; first and second share a type, so their order must match the callee.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityExternalSyntheticLambda332(
  @JvmField val model: AppViewModel,
  @JvmField val first: MutableState<kotlin.Unit>,
  @JvmField val second: MutableState<kotlin.Unit>,
) : () -> Unit {
  override operator fun invoke(): kotlin.Unit =
    invokeModelStates(model, first, second)

  companion object {
    @JvmStatic
    fun create(
      model: AppViewModel,
      first: MutableState<kotlin.Unit>,
      second: MutableState<kotlin.Unit>,
    ): AppActivityExternalSyntheticLambda332 = AppActivityExternalSyntheticLambda332(model, first, second)
  }
}
