/*
 * Holds a view model, an AppScreen.Home, three no-argument callbacks, a one-argument callback and
 * an Int, and acts as a two-argument function that forwards them to
 * AppActivityKt.`homeLambda$329`.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.Composer

class AppActivityKtExternalSyntheticLambda3(
    @JvmField val viewModel: AppViewModel,
    @JvmField val home: AppScreen.Home,
    @JvmField val callback: Function0<*>,
    @JvmField val secondCallback: Function0<*>,
    @JvmField val thirdCallback: Function0<*>,
    @JvmField val valueCallback: Function1<*, *>,
    @JvmField val changed: Int
) : (Any?, Any?) -> Any? {

    /**
     * The Composer and the Int flags come after the seven captured values. A non-Composer first
     * argument or a non-Int second argument makes the casts throw.
     */
    override fun invoke(composer: Any?, flags: Any?): Any? {
        return AppActivityKt.`homeLambda$329`(viewModel, home, callback, secondCallback, thirdCallback, valueCallback, changed, composer as Composer, flags as Int)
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
        ): AppActivityKtExternalSyntheticLambda3 {
            return AppActivityKtExternalSyntheticLambda3(viewModel, home, callback, secondCallback, thirdCallback, valueCallback, changed)
        }
    }
}
