/*
 * Maps a String to an android.net.Uri? by calling invokeContextString with the captured Context;
 * the result may be null and is returned unchanged.
 */
package ru.ixnorix.pair.app

import android.content.Context

class AppActivityExternalSyntheticLambda327(@JvmField val context: Context) : (String) -> android.net.Uri? {
  override operator fun invoke(p1: String): android.net.Uri? =
    invokeContextString(context, p1)

  companion object {
    @JvmStatic
    fun create(context: Context): AppActivityExternalSyntheticLambda327 =
        AppActivityExternalSyntheticLambda327(context)
  }
}
