/*
 * Keeps a view model, a Home screen, three no-argument callbacks, a one-argument callback and an
 * Int. On each invoke it hands them, followed by the Composer and Int it receives, to
 * AppActivityKt.`Home$lambda$268`.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.Composer
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2

class AppActivityKtExternalSyntheticLambda274(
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
     * This Int is fixed at construction and sent unchanged on every call, apart from the Int that
     * invoke receives as its second argument.
     */
    @JvmField val `f$6`: Int = i

    override fun invoke(obj: Any?, obj2: Any?): Any? {
        // The casts throw on a wrong or null argument before the target is reached.
        return AppActivityKt.`Home$lambda$268`(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, obj as Composer, obj2 as Int)
    }

    companion object {
        @JvmStatic
        fun create(appViewModel: AppViewModel, home: AppScreen.Home, function0: Function0<*>, function02: Function0<*>, function03: Function0<*>, function1: Function1<*, *>, i: Int): AppActivityKtExternalSyntheticLambda274 {
            return AppActivityKtExternalSyntheticLambda274(appViewModel, home, function0, function02, function03, function1, i)
        }
    }
}
