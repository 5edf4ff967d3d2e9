/*
 * Turns a ContinueDismissals and a MutableState into a callback taking a ContinueItem. Each call
 * passes both captured values, then the item, to one fixed function and returns its result.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

import ru.ixnorix.pair.app.ui.ContinueDismissals
import ru.ixnorix.pair.app.ui.ContinueItem

class AppActivityLambda80(
    val dismissals: ContinueDismissals,
    val state: MutableState<*>,
) : (ContinueItem) -> Any? {
    override fun invoke(p1: ContinueItem): Any? = `$r8$lambda$gNkI0XFyizcK8dpYRt2MTKPMCCs`(
        dismissals,
        state,
        p1,
    )

    companion object {
        @JvmStatic
        fun create(dismissals: ContinueDismissals, state: MutableState<*>): AppActivityLambda80 =
            AppActivityLambda80(dismissals, state)
    }
}
