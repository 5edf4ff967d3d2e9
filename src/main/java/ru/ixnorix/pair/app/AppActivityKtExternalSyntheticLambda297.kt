/*
 * Holds a view model, an AppScreen.Home, three no-argument callbacks, a one-argument callback and
 * an Int, and acts as a two-argument function that passes all of them on to
 * AppActivityKt.`homeLambda$288`.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.Composer

class AppActivityKtExternalSyntheticLambda297(
    @JvmField val viewModel: AppViewModel,
    @JvmField val home: AppScreen.Home,
    @JvmField val callback: Function0<*>,
    @JvmField val secondCallback: Function0<*>,
    @JvmField val thirdCallback: Function0<*>,
    @JvmField val valueCallback: Function1<*, *>,
    @JvmField val changed: Int
) : (Any?, Any?) -> Any? {

    /**
     * The first argument must be a Composer and the second an Int, or the casts throw. The
     * captured changed value is the same on every call.
     */
    override fun invoke(composer: Any?, flags: Any?): Any? {
        return AppActivityKt.`homeLambda$288`(viewModel, home, callback, secondCallback, thirdCallback, valueCallback, changed, composer as Composer, flags as Int)
    }

    companion object {
        @JvmStatic
        fun create(
            viewModel: AppViewModel,
            home: AppScreen.Home,
            callback: Function0<*>,
            secondCallback: Function0<*>,
            thirdCallback: Function0<*>,
            valueCallback: Function1<*, *>,
            changed: Int
        ): AppActivityKtExternalSyntheticLambda297 {
            return AppActivityKtExternalSyntheticLambda297(viewModel, home, callback, secondCallback, thirdCallback, valueCallback, changed)
        }
    }
}
