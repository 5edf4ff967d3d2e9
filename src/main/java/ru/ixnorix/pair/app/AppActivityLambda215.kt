/*
 * Wraps a single text state in a no-argument action that passes it to
 * `$r8$lambda$Dt_KDDRNdk_CWh_l3k_oUcFTu0U`.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityLambda215(
    private val textState: MutableState<String>,
) : Function0<kotlin.Unit> {
  public override fun invoke(): kotlin.Unit {
    // The state is shared by reference with its creator.
    return `$r8$lambda$Dt_KDDRNdk_CWh_l3k_oUcFTu0U`(textState)
  }

  public companion object {
    public fun create(textState: MutableState<String>): AppActivityLambda215 = AppActivityLambda215(
        textState
    )
  }
}
