/*
 * Keeps a Boolean callback that only dispose invokes; each dispose call passes false to it.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.DisposableEffectResult

/** Reports secure=false when the effect leaves the composition. */
public class HomeSecureDisposable(
  private val onSecure: (Boolean) -> Unit,
) : DisposableEffectResult {
  public override fun dispose() {
    (onSecure(false))
  }
}
