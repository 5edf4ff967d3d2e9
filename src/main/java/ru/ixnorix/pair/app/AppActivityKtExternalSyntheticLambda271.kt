/*
 * Wraps one MutableState as a no-argument function that hands that state object to a static
 * function of AppActivityKt and returns its result.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function0

class AppActivityKtExternalSyntheticLambda271(mutableState: MutableState<*>) : Function0<Any?> {
    /**
     * The state object is stored rather than its current value, so the target sees whatever the
     * state holds when invoke runs.
     */
    @JvmField val `f$0`: MutableState<*> = mutableState

    override fun invoke(): Any? {
        return AppActivityKt.`$r8$lambda$KzgR5s9UvuuXaVBtbzDH5FooU1Q`(this.`f$0`)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): AppActivityKtExternalSyntheticLambda271 {
            return AppActivityKtExternalSyntheticLambda271(mutableState)
        }
    }
}
