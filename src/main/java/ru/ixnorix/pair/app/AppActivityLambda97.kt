/*
 * Wraps a MutableState<Boolean> as a no-argument function; each invoke passes that state to
 * `lambda$97` and returns its result, and create only calls the constructor.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

public class AppActivityLambda97(private val state: MutableState<Boolean>) : () -> Any? {
  public override fun invoke(): Any? = ru.ixnorix.pair.app.`lambda$97`(state)

  public companion object {
    public fun create(state: MutableState<Boolean>): AppActivityLambda97 = AppActivityLambda97(state)
  }
}
