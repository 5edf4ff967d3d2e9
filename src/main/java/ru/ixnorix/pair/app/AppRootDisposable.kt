/*
 * Disposable effect result with an empty dispose, so leaving composition cleans up nothing.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.DisposableEffectResult

public class AppRootDisposable : DisposableEffectResult {
  public override fun dispose() {
  }
}
