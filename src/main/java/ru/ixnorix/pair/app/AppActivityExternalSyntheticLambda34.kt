/*
 * Binds a PairState, the view model, a Boolean holder and a read-only State of nullable AppPrefs
 * into a (Composer, Int) -> Unit that runs invokePairContent.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import ru.ixnorix.pair.app.net.PairState

class AppActivityExternalSyntheticLambda34(
  @JvmField val state: PairState,
  @JvmField val model: AppViewModel,
  @JvmField val mutable: MutableState<Boolean>,
  @JvmField val stateValue: State<ru.ixnorix.pair.app.AppPrefs?>,
) : (Composer, Int) -> Unit {
  /**
   * stateValue is read-only and may hold null; this class only passes it on, together with the
   * Composer and Int it receives.
   */
  override operator fun invoke(p1: Composer, p2: Int): kotlin.Unit =
    invokePairContent(state, model, mutable, stateValue, p1, p2)

  companion object {
    @JvmStatic
    fun create(
      state: PairState,
      model: AppViewModel,
      mutable: MutableState<Boolean>,
      stateValue: State<ru.ixnorix.pair.app.AppPrefs?>,
    ): AppActivityExternalSyntheticLambda34 = AppActivityExternalSyntheticLambda34(state, model, mutable, stateValue)
  }
}
