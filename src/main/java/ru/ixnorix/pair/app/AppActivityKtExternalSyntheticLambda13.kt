/*
 * Binds a DeckContent and a MutableState into a no-argument function. On each invoke it passes
 * both to a static AppActivityKt function and returns that result unchanged.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState
import ru.ixnorix.pair.app.net.DeckContent

class AppActivityKtExternalSyntheticLambda13(
    @JvmField val `f$0`: DeckContent,
    @JvmField val `f$1`: MutableState<*>,
) : Function0<Any?> {

    override fun invoke(): Any? {
        return AppActivityKt.`$r8$lambda$ALAvXdS6oi1y8_AF7FH3WQhassM`(`f$0`, `f$1`)
    }

    companion object {
        @JvmStatic
        fun create(content: DeckContent, state: MutableState<*>): AppActivityKtExternalSyntheticLambda13 {
            return AppActivityKtExternalSyntheticLambda13(content, state)
        }
    }
}
