/*
 * Captures two MutableState holders, one for an optional () -> Unit and one for Unit, and passes
 * both to invokeTwoStates on each call.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityExternalSyntheticLambda326(
  @JvmField val first: MutableState<(() -> Unit)?>,
  @JvmField val second: MutableState<kotlin.Unit>,
) : () -> Unit {
  /**
   * first may hold null; this class neither checks nor runs the stored function, it only hands the
   * holder over.
   */
  override operator fun invoke(): kotlin.Unit =
    invokeTwoStates(first, second)

  companion object {
    @JvmStatic
    fun create(first: MutableState<(() -> Unit)?>, second: MutableState<kotlin.Unit>):
        AppActivityExternalSyntheticLambda326 = AppActivityExternalSyntheticLambda326(first, second)
  }
}
