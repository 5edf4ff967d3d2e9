/*
 * Captures an AppViewModel, an AppScreen.Home, three no-argument functions, a one-argument
 * function and an Int. It turns them into a two-argument function that calls
 * AppActivityKt.Home$lambda$356.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.Composer

class AppActivityKtExternalSyntheticLambda134(
    @JvmField val `f$0`: AppViewModel,
    @JvmField val `f$1`: AppScreen.Home,
    @JvmField val `f$2`: Function0<*>,
    @JvmField val `f$3`: Function0<*>,
    @JvmField val `f$4`: Function0<*>,
    @JvmField val `f$5`: Function1<*, *>,
    @JvmField val `f$6`: Int,
) : Function2<Any?, Any?, Any?> {

    /**
     * p1 must be a Composer or null, and p2 a non-null Int, or the cast throws. Both are appended
     * after the seven captured values.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return AppActivityKt.`Home$lambda$356`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, p1 as Composer?, p2 as Int)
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
        ): AppActivityKtExternalSyntheticLambda134 {
            return AppActivityKtExternalSyntheticLambda134(model, home, function, function1, function2, function3, i)
        }
    }
}
