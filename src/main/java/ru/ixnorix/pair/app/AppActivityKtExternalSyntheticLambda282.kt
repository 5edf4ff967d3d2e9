/*
 * Gives a single MutableState the shape of a no-argument function. Calling it passes the state to
 * a static function of AppActivityKt.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function0

class AppActivityKtExternalSyntheticLambda282(mutableState: MutableState<*>) : Function0<Any?> {
    @JvmField val `f$0`: MutableState<*> = mutableState

    override fun invoke(): Any? {
        return AppActivityKt.`$r8$lambda$9C4CdQ8pl5CDvDvKsYQt4eONJh4`(this.`f$0`)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): AppActivityKtExternalSyntheticLambda282 {
            // create has the same effect as calling the constructor with the same state.
            return AppActivityKtExternalSyntheticLambda282(mutableState)
        }
    }
}
