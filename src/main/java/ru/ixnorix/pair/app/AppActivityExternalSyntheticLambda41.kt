/*
 * Holds the same six captured values as AppActivityExternalSyntheticLambda37 but runs
 * invokeEvent41 when called with no arguments.
 */
package ru.ixnorix.pair.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

class AppActivityExternalSyntheticLambda41(
  @JvmField val model: AppViewModel,
  @JvmField val mutableA: MutableState<Boolean>,
  @JvmField val context: Context,
  @JvmField val stateA: State<MediaFolderUri>,
  @JvmField val stateB: State<MediaFolderUri>,
  @JvmField val mutableB: MutableState<Boolean>,
) : () -> Unit {
  /**
   * Every call passes the same captured references; the Context is kept for the life of this
   * object, so holding the instance also holds that Context.
   */
  override operator fun invoke(): kotlin.Unit =
    invokeEvent41(model, mutableA, context, stateA, stateB, mutableB)

  companion object {
    // Builds a fresh instance with the arguments in constructor order.
    @JvmStatic
    fun create(
      model: AppViewModel,
      mutableA: MutableState<Boolean>,
      context: Context,
      stateA: State<MediaFolderUri>,
      stateB: State<MediaFolderUri>,
      mutableB: MutableState<Boolean>,
    ): AppActivityExternalSyntheticLambda41 = AppActivityExternalSyntheticLambda41(model, mutableA,
        context, stateA, stateB, mutableB)
  }
}
