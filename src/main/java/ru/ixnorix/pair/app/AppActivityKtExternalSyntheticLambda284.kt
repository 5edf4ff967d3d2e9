/*
 * Combines one MutableState with a PairDate argument into a one-argument function. Each call
 * passes the stored state and the given PairDate to a static function of AppActivityKt.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function1
import ru.ixnorix.pair.app.net.PairDate

class AppActivityKtExternalSyntheticLambda284(mutableState: MutableState<*>) : Function1<Any?, Any?> {
    @JvmField val `f$0`: MutableState<*> = mutableState

    override fun invoke(obj: Any?): Any? {
        // A null or non-PairDate argument throws at the cast.
        return AppActivityKt.`$r8$lambda$_UXKVpqeUmwLsJ2Vu8wzh3coEU8`(this.`f$0`, obj as PairDate)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): AppActivityKtExternalSyntheticLambda284 {
            return AppActivityKtExternalSyntheticLambda284(mutableState)
        }
    }
}
