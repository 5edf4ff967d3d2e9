/*
 * Binds a DeckContent and a MutableState into a no-argument function. Invoke calls a static
 * AppActivityKt function with both, content first, and returns its result.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState
import ru.ixnorix.pair.app.net.DeckContent

class AppActivityKtExternalSyntheticLambda19(
    @JvmField val `f$0`: DeckContent,
    @JvmField val `f$1`: MutableState<*>,
) : Function0<Any?> {

    override fun invoke(): Any? {
        return AppActivityKt.`$r8$lambda$fMPdTNnpAZb_0VPgl6ppZzdFWfk`(`f$0`, `f$1`)
    }

    companion object {
        @JvmStatic
        fun create(content: DeckContent, state: MutableState<*>): AppActivityKtExternalSyntheticLambda19 {
            return AppActivityKtExternalSyntheticLambda19(content, state)
        }
    }
}
