/*
 * Turns two shared Compose states into a no-argument action that forwards them to
 * `$r8$lambda$G_Yqq9q1_eVV0PaEf89Qkxi_15g`.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityLambda211(
    private val durationModeState: MutableState<ChatDurationMode>,
    private val textState: MutableState<String>,
) : Function0<kotlin.Unit> {
  public override fun invoke(): kotlin.Unit {
    // Both states are the caller's own holders, not copies, so writes by the target are visible to
    // the caller.
    return `$r8$lambda$G_Yqq9q1_eVV0PaEf89Qkxi_15g`(durationModeState, textState)
  }

  public companion object {
    public fun create(durationModeState: MutableState<ChatDurationMode>, textState: MutableState<String>):
        AppActivityLambda211 = AppActivityLambda211(
        durationModeState, textState
    )
  }
}
