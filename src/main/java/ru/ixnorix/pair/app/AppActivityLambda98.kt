/*
 * Adapts a MutableState<Boolean> into a no-argument function; invoke forwards it to `lambda$98`
 * and returns that call's result unchanged.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

public class AppActivityLambda98(private val state: MutableState<Boolean>) : () -> Any? {
  public override fun invoke(): Any? = ru.ixnorix.pair.app.`lambda$98`(state)

  public companion object {
    public fun create(state: MutableState<Boolean>): AppActivityLambda98 = AppActivityLambda98(state)
  }
}
