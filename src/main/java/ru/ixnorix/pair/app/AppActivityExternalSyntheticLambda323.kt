/*
 * Turns a MutableState<Int?> holder into a no-argument action for invokeMutableState; the holder,
 * not its value, is captured, so each call sees the value current at that moment.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityExternalSyntheticLambda323(@JvmField val state: MutableState<Int?>) : () -> Unit {
  override operator fun invoke(): kotlin.Unit =
    invokeMutableState(state)

  companion object {
    @JvmStatic
    fun create(state: MutableState<Int?>): AppActivityExternalSyntheticLambda323 = AppActivityExternalSyntheticLambda323(state)
  }
}
