/*
 * Holds an AppViewModel, an AppScreen.Home, three no-argument functions, a one-argument function
 * and an Int. It exposes them as a two-argument function that calls AppActivityKt.Home$lambda$237.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.Composer

class AppActivityKtExternalSyntheticLambda207(
    @JvmField val `f$0`: AppViewModel,
    @JvmField val `f$1`: AppScreen.Home,
    @JvmField val `f$2`: Function0<*>,
    @JvmField val `f$3`: Function0<*>,
    @JvmField val `f$4`: Function0<*>,
    @JvmField val `f$5`: Function1<*, *>,
    @JvmField val `f$6`: Int,
) : Function2<Any?, Any?, Any?> {

    /**
     * The caller's two arguments are cast to Composer? and Int and passed after the seven captured
     * values. A null or non-Int p2 makes the cast throw.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return AppActivityKt.`Home$lambda$237`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, p1 as Composer?, p2 as Int)
    }

    companion object {
        @JvmStatic
        fun create(
            model: AppViewModel,
            home: AppScreen.Home,
            function: Function0<*>,
            function1: Function0<*>,
            function2: Function0<*>,
            function3: Function1<*, *>,
            i: Int,
        ): AppActivityKtExternalSyntheticLambda207 {
            return AppActivityKtExternalSyntheticLambda207(model, home, function, function1, function2, function3, i)
        }
    }
}
