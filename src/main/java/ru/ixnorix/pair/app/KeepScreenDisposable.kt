/*
 * On dispose, clears the keep-screen-on window flag and sets the requested orientation back to the
 * value passed in at construction.
 */
package ru.ixnorix.pair.app

import android.app.Activity
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult

public class KeepScreenDisposable(
  private val activity: Activity,
  private val orientation: Int,
) : DisposableEffectResult {
  public override fun dispose() {
    (activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON))
    activity.setRequestedOrientation(orientation)
  }
}
