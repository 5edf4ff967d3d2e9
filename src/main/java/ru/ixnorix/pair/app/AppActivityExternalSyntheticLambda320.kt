/*
 * Wraps one TalkActions value as a no-argument function; each call returns
 * invokeTalkActions(actions) afresh, so nothing is cached between calls.
 */
package ru.ixnorix.pair.app

import ru.ixnorix.pair.app.ui.TalkActions

class AppActivityExternalSyntheticLambda320(@JvmField val actions: TalkActions) : () -> TalkActions {
  override operator fun invoke(): ru.ixnorix.pair.app.ui.TalkActions =
    invokeTalkActions(actions)

  companion object {
    @JvmStatic
    fun create(actions: TalkActions): AppActivityExternalSyntheticLambda320 = AppActivityExternalSyntheticLambda320(actions)
  }
}
