/*
 * Supplies a pointer input handler whose suspending invoke runs detectTapGestures in the receiving
 * PointerInputScope, passing every detected tap position to the empty onTap.
 */
package ru.ixnorix.pair.app

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal object AppRootTapHandler : PointerInputEventHandler {
  // Taps are consumed without any action.
  private fun onTap(tap: Offset) {
  }

  public override suspend fun PointerInputScope.invoke() {
    detectTapGestures(onTap = { tap: Offset -> AppRootTapHandler.onTap(tap)
        })
  }
}
