/*
 * A no-argument action that forwards the view model, two Boolean holders, a Context and two
 * MediaFolderUri states to invokeEvent37 and reads none of them itself.
 */
package ru.ixnorix.pair.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

class AppActivityExternalSyntheticLambda37(
  @JvmField val model: AppViewModel,
  @JvmField val mutableA: MutableState<Boolean>,
  @JvmField val context: Context,
  @JvmField val stateA: State<MediaFolderUri>,
  @JvmField val stateB: State<MediaFolderUri>,
  @JvmField val mutableB: MutableState<Boolean>,
) : () -> Unit {
  /**
   * mutableB is captured after the states and passed last; the holders carry live values, so the
   * callee sees whatever they hold when the action runs.
   */
  override operator fun invoke(): kotlin.Unit =
    invokeEvent37(model, mutableA, context, stateA, stateB, mutableB)

  companion object {
    @JvmStatic
    fun create(
      model: AppViewModel,
      mutableA: MutableState<Boolean>,
      context: Context,
      stateA: State<MediaFolderUri>,
      stateB: State<MediaFolderUri>,
      mutableB: MutableState<Boolean>,
    ): AppActivityExternalSyntheticLambda37 = AppActivityExternalSyntheticLambda37(model, mutableA,
        context, stateA, stateB, mutableB)
  }
}
