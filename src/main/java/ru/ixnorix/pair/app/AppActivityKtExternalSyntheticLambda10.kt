/*
 * Packs seven captured values into a two-argument function; invoke casts its arguments to Composer
 * and Int and passes them, after the captured values, to AppActivityKt.homeLambda338, so callers
 * must supply arguments in the (Composer, Int) shape Compose uses for composable content.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.Composer

class AppActivityKtExternalSyntheticLambda10(appViewModel: AppViewModel, home: AppScreen.Home, function0: Function0<*>, function02: Function0<*>, function03: Function0<*>, function1: Function1<*, *>, i: Int) : Function2<Any?, Any?, Any?> {
    @JvmField
    val `f$0`: AppViewModel = appViewModel
    @JvmField
    val `f$1`: AppScreen.Home = home
    @JvmField
    val `f$2`: Function0<*> = function0
    @JvmField
    val `f$3`: Function0<*> = function02
    @JvmField
    val `f$4`: Function0<*> = function03
    @JvmField
    val `f$5`: Function1<*, *> = function1
    @JvmField
    val `f$6`: Int = i

    /**
     * The casts run before the call: a null or non-Int second argument throws here, before
     * homeLambda338 is reached.
     */
    override fun invoke(obj: Any?, obj2: Any?): Any? { // kotlin.jvm.functions.Function2
        return AppActivityKt.homeLambda338(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, obj as Composer, obj2 as Int)
    }

    companion object {
        @JvmStatic
        fun create(appViewModel: AppViewModel, home: AppScreen.Home, function0: Function0<*>, function02: Function0<*>, function03: Function0<*>, function1: Function1<*, *>, i: Int): AppActivityKtExternalSyntheticLambda10 {
            return AppActivityKtExternalSyntheticLambda10(appViewModel, home, function0, function02, function03, function1, i)
        }
    }
}
