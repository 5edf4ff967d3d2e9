/*
 * Turns a String into a call of invokeOverviewArgs, passing a possibly null DatesOverview, the
 * view model, four mutable holders, a Context, two folder states and a fifth holder, with the
 * String last.
 */
package ru.ixnorix.pair.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import ru.ixnorix.pair.app.net.DatesOverview

/**
 * overview is stored as given, null included; nothing checks it before it reaches the callee.
 */
class AppActivityExternalSyntheticLambda39(
  @JvmField val overview: DatesOverview?,
  @JvmField val model: AppViewModel,
  @JvmField val mutableA: MutableState<Boolean>,
  @JvmField val mutableB: MutableState<Boolean>,
  @JvmField val mutableC: MutableState<kotlin.String?>,
  @JvmField val mutableD: MutableState<kotlin.String?>,
  @JvmField val context: Context,
  @JvmField val stateA: State<MediaFolderUri>,
  @JvmField val stateB: State<MediaFolderUri>,
  @JvmField val mutableE: MutableState<kotlin.String?>,
) : (String) -> Unit {
  /**
   * The three String? holders and the two Boolean holders share types, so position alone decides
   * which one the callee gets.
   */
  override operator fun invoke(p1: String): kotlin.Unit =
    invokeOverviewArgs(
        overview, model, mutableA, mutableB, mutableC, mutableD, context, stateA, stateB,
        mutableE, p1
    )

  companion object {
    @JvmStatic
    fun create(
      overview: DatesOverview?,
      model: AppViewModel,
      mutableA: MutableState<Boolean>,
      mutableB: MutableState<Boolean>,
      mutableC: MutableState<kotlin.String?>,
      mutableD: MutableState<kotlin.String?>,
      context: Context,
      stateA: State<MediaFolderUri>,
      stateB: State<MediaFolderUri>,
      mutableE: MutableState<kotlin.String?>,
    ): AppActivityExternalSyntheticLambda39 = AppActivityExternalSyntheticLambda39(overview, model,
        mutableA, mutableB, mutableC, mutableD, context, stateA, stateB, mutableE)
  }
}
