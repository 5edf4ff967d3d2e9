/*
 * Pairs a view model and a MutableState into a five-argument function taking two Strings and three
 * Ints. Each call forwards both stored values and the five arguments, in order, to a static
 * function of AppActivityKt.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function5

class AppActivityKtExternalSyntheticLambda296(appViewModel: AppViewModel, mutableState: MutableState<*>) : Function5<Any?, Any?, Any?, Any?, Any?, Any?> {
    @JvmField val `f$0`: AppViewModel = appViewModel
    @JvmField val `f$1`: MutableState<*> = mutableState

    override fun invoke(obj: Any?, obj2: Any?, obj3: Any?, obj4: Any?, obj5: Any?): Any? {
        // Each cast throws on a wrong type. Casting a null to String or Int also throws, so all
        // five arguments must be non-null.
        return AppActivityKt.`$r8$lambda$lxmc1XPXP3hLrgdjv2Vmg6i_re4`(this.`f$0`, this.`f$1`, obj as String, obj2 as String, obj3 as Int, obj4 as Int, obj5 as Int)
    }

    companion object {
        @JvmStatic
        fun create(appViewModel: AppViewModel, mutableState: MutableState<*>): AppActivityKtExternalSyntheticLambda296 {
            return AppActivityKtExternalSyntheticLambda296(appViewModel, mutableState)
        }
    }
}
