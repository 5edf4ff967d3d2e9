/*
 * On dispose, removes the given observer from the given lifecycle, so it receives no more events
 * once the effect leaves the composition.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

public class HomeLifecycleDisposable(
  private val lifecycle: Lifecycle,
  private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
  public override fun dispose() {
    (this.lifecycle.removeObserver(this.observer))
  }
}
