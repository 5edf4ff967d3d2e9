/*
 * Packs a single MutableState into a no-argument function whose invoke sends that state to a
 * static function of AppActivityKt and returns the result.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function0

class AppActivityKtExternalSyntheticLambda281(mutableState: MutableState<*>) : Function0<Any?> {
    @JvmField val `f$0`: MutableState<*> = mutableState

    override fun invoke(): Any? {
        // invoke takes no arguments, so the stored state is the target's only input.
        return AppActivityKt.`$r8$lambda$DRr9RCxdICjZdR80Exlif3JQnS0`(this.`f$0`)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): AppActivityKtExternalSyntheticLambda281 {
            return AppActivityKtExternalSyntheticLambda281(mutableState)
        }
    }
}
