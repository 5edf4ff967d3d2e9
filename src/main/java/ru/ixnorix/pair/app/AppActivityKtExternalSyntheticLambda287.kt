/*
 * Presents one MutableState as a no-argument function that forwards the state to a static function
 * of AppActivityKt.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function0

class AppActivityKtExternalSyntheticLambda287(mutableState: MutableState<*>) : Function0<Any?> {
    @JvmField val `f$0`: MutableState<*> = mutableState

    override fun invoke(): Any? {
        // The target's return value comes back as Any?, with no check on its type.
        return AppActivityKt.`$r8$lambda$EgCKNQBdhI3dZ3viPoycMYsFSbc`(this.`f$0`)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): AppActivityKtExternalSyntheticLambda287 {
            return AppActivityKtExternalSyntheticLambda287(mutableState)
        }
    }
}
