/*
 * Wraps a single MutableState as a function of a Composer and an Int. Each call passes the state,
 * then both arguments, to a static function of AppActivityKt.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function2

class AppActivityKtExternalSyntheticLambda291(mutableState: MutableState<*>) : Function2<Any?, Any?, Any?> {
    @JvmField val `f$0`: MutableState<*> = mutableState

    override fun invoke(obj: Any?, obj2: Any?): Any? {
        // A null second argument fails the cast to Int.
        return AppActivityKt.`$r8$lambda$OHC73ofOoAxsoDsxXS8_xJQK8dg`(this.`f$0`, obj as Composer, obj2 as Int)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): AppActivityKtExternalSyntheticLambda291 {
            return AppActivityKtExternalSyntheticLambda291(mutableState)
        }
    }
}
