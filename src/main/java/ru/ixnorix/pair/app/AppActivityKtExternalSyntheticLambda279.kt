/*
 * Groups a view model, a Home screen, three no-argument callbacks, a one-argument callback and an
 * Int into a two-argument function. It forwards them, with the Composer and Int it is called with,
 * to AppActivityKt.`Home$lambda$271`.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.Composer
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2

class AppActivityKtExternalSyntheticLambda279(
    appViewModel: AppViewModel,
    home: AppScreen.Home,
    function0: Function0<*>,
    function02: Function0<*>,
    function03: Function0<*>,
    function1: Function1<*, *>,
    i: Int
) : Function2<Any?, Any?, Any?> {
    @JvmField val `f$0`: AppViewModel = appViewModel
    @JvmField val `f$1`: AppScreen.Home = home
    @JvmField val `f$2`: Function0<*> = function0
    @JvmField val `f$3`: Function0<*> = function02
    @JvmField val `f$4`: Function0<*> = function03
    @JvmField val `f$5`: Function1<*, *> = function1
    /**
     * The fields are public and final, so their values never change after construction.
     */
    @JvmField val `f$6`: Int = i

    override fun invoke(obj: Any?, obj2: Any?): Any? {
        return AppActivityKt.`Home$lambda$271`(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, obj as Composer, obj2 as Int)
    }

    companion object {
        @JvmStatic
        fun create(appViewModel: AppViewModel, home: AppScreen.Home, function0: Function0<*>, function02: Function0<*>, function03: Function0<*>, function1: Function1<*, *>, i: Int): AppActivityKtExternalSyntheticLambda279 {
            return AppActivityKtExternalSyntheticLambda279(appViewModel, home, function0, function02, function03, function1, i)
        }
    }
}
