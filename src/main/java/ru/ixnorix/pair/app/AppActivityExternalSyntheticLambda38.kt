/*
 * Holds the same ten values as AppActivityExternalSyntheticLambda35 but takes no String: invoking
 * it calls invokeTenArgsNoParam with only the captured view model, Context, states and holders.
 */
package ru.ixnorix.pair.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

class AppActivityExternalSyntheticLambda38(
  @JvmField val model: AppViewModel,
  @JvmField val mutableA: MutableState<Boolean>,
  @JvmField val mutableB: MutableState<Boolean>,
  @JvmField val context: Context,
  @JvmField val stateA: State<MediaFolderUri>,
  @JvmField val stateB: State<MediaFolderUri>,
  @JvmField val mutableC: MutableState<kotlin.String?>,
  @JvmField val stateC: State<MediaFolderUri>,
  @JvmField val mutableD: MutableState<MediaHubPath?>,
  @JvmField val stateD: State<MediaFolderUri>,
) : () -> Unit {
  /**
   * Argument order matches the constructor; the four State<MediaFolderUri> values and the two
   * Boolean holders look the same to the type checker, so a reordering would compile unnoticed.
   */
  override operator fun invoke(): kotlin.Unit =
    invokeTenArgsNoParam(model, mutableA, mutableB, context, stateA, stateB, mutableC, stateC,
        mutableD, stateD)

  companion object {
    // create is static for Java callers and returns a new instance on every call; no instance is
    // shared.
    @JvmStatic
    fun create(
      model: AppViewModel,
      mutableA: MutableState<Boolean>,
      mutableB: MutableState<Boolean>,
      context: Context,
      stateA: State<MediaFolderUri>,
      stateB: State<MediaFolderUri>,
      mutableC: MutableState<kotlin.String?>,
      stateC: State<MediaFolderUri>,
      mutableD: MutableState<MediaHubPath?>,
      stateD: State<MediaFolderUri>,
    ): AppActivityExternalSyntheticLambda38 = AppActivityExternalSyntheticLambda38(model, mutableA,
        mutableB, context, stateA, stateB, mutableC, stateC, mutableD, stateD)
  }
}
