/*
 * Turns a String into a call of invokeTenArgs with ten captured values: the view model, a Context,
 * four MediaFolderUri states and four mutable holders. The String comes last, after all captured
 * values.
 */
package ru.ixnorix.pair.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

class AppActivityExternalSyntheticLambda35(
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
) : (String) -> Unit {
  /**
   * stateA through stateD share one type, as do mutableA and mutableB; reordering them here or in
   * create would still compile but would feed the callee the wrong folders.
   */
  override operator fun invoke(p1: String): kotlin.Unit =
    invokeTenArgs(model, mutableA, mutableB, context, stateA, stateB, mutableC, stateC, mutableD,
        stateD, p1)

  companion object {
    // create keeps the constructor's parameter order exactly.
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
    ): AppActivityExternalSyntheticLambda35 = AppActivityExternalSyntheticLambda35(model, mutableA,
        mutableB, context, stateA, stateB, mutableC, stateC, mutableD, stateD)
  }
}
