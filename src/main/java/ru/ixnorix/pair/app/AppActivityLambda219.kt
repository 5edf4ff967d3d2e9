/*
 * Captures an invite and three Compose states into a no-argument action that forwards them to
 * `$r8$lambda$zzjzVS5P98b_1q0D0lG3Sli_f58`.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

import ru.ixnorix.pair.app.net.DateInvite

/**
 * textState and secondTextState have the same type, so only their position tells them apart.
 */
class AppActivityLambda219(
    private val invite: DateInvite,
    private val textState: MutableState<String>,
    private val flagState: MutableState<Boolean>,
    private val secondTextState: MutableState<String>,
) : Function0<kotlin.Unit> {
  public override fun invoke(): kotlin.Unit {
    // Swapping textState and secondTextState here would still compile but would make the target
    // read and write the wrong text.
    return `$r8$lambda$zzjzVS5P98b_1q0D0lG3Sli_f58`(invite, textState, flagState, secondTextState)
  }

  public companion object {
    public fun create(
      invite: DateInvite,
      textState: MutableState<String>,
      flagState: MutableState<Boolean>,
      secondTextState: MutableState<String>,
    ): AppActivityLambda219 = AppActivityLambda219(
      invite, textState, flagState, secondTextState
    )
  }
}
