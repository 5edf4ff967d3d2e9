/*
 * Presents a single MutableState as a no-argument function that passes the state to a static
 * function of AppActivityKt.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function0

class AppActivityKtExternalSyntheticLambda295(mutableState: MutableState<*>) : Function0<Any?> {
    /**
     * Only one value is stored, so the state is the target's only input.
     */
    @JvmField val `f$0`: MutableState<*> = mutableState

    override fun invoke(): Any? {
        return AppActivityKt.`$r8$lambda$WCcAoO3mrZl_DO2JXw9pK7IofRg`(this.`f$0`)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): AppActivityKtExternalSyntheticLambda295 {
            return AppActivityKtExternalSyntheticLambda295(mutableState)
        }
    }
}
