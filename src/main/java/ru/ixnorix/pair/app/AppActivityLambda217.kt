/*
 * Wraps one text state in a no-argument action that passes it to
 * `$r8$lambda$6JsSnedaibXeLNXO0duam0Zhwe8`.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityLambda217(
    private val textState: MutableState<String>,
) : Function0<kotlin.Unit> {
  public override fun invoke(): kotlin.Unit {
    // The caller's state holder itself is passed, not its current value.
    return `$r8$lambda$6JsSnedaibXeLNXO0duam0Zhwe8`(textState)
  }

  public companion object {
    public fun create(textState: MutableState<String>): AppActivityLambda217 = AppActivityLambda217(
        textState
    )
  }
}
