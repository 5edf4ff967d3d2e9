/*
 * Captures two Boolean holders, the view model, a Context, two folder states and a nullable String
 * holder, and runs invokeFromStateGroup with them when called with no arguments.
 */
package ru.ixnorix.pair.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

class AppActivityExternalSyntheticLambda36(
  @JvmField val mutableA: MutableState<Boolean>,
  @JvmField val model: AppViewModel,
  @JvmField val mutableB: MutableState<Boolean>,
  @JvmField val context: Context,
  @JvmField val stateA: State<MediaFolderUri>,
  @JvmField val stateB: State<MediaFolderUri>,
  @JvmField val mutableC: MutableState<kotlin.String?>,
) : () -> Unit {
  /**
   * Unlike the ten-value bundles, mutableA comes before model here; the callee's signature sets
   * this order, and create follows it.
   */
  override operator fun invoke(): kotlin.Unit =
    invokeFromStateGroup(mutableA, model, mutableB, context, stateA, stateB, mutableC)

  companion object {
    @JvmStatic
    fun create(
      mutableA: MutableState<Boolean>,
      model: AppViewModel,
      mutableB: MutableState<Boolean>,
      context: Context,
      stateA: State<MediaFolderUri>,
      stateB: State<MediaFolderUri>,
      mutableC: MutableState<kotlin.String?>,
    ): AppActivityExternalSyntheticLambda36 = AppActivityExternalSyntheticLambda36(mutableA, model,
        mutableB, context, stateA, stateB, mutableC)
  }
}
