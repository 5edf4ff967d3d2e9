/*
 * Holds a view model, an AppScreen.Home, three no-argument callbacks, a one-argument callback and
 * an Int, and acts as a two-argument function forwarding them to AppActivityKt.`homeLambda$308`.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.Composer

class AppActivityKtExternalSyntheticLambda319(
    @JvmField val viewModel: AppViewModel,
    @JvmField val home: AppScreen.Home,
    @JvmField val callback: Function0<*>,
    @JvmField val secondCallback: Function0<*>,
    @JvmField val thirdCallback: Function0<*>,
    @JvmField val valueCallback: Function1<*, *>,
    @JvmField val changed: Int
) : (Any?, Any?) -> Any? {

    /**
     * Composer and flags arrive as Any? and are cast before forwarding. Any other types throw, and
     * the seven captured values go first, unchanged.
     */
    override fun invoke(composer: Any?, flags: Any?): Any? {
        return AppActivityKt.`homeLambda$308`(viewModel, home, callback, secondCallback, thirdCallback, valueCallback, changed, composer as Composer, flags as Int)
    }

    companion object {
        /**
         * Takes the same parameters as the constructor, in the same order.
         */
        @JvmStatic
        fun create(
            viewModel: AppViewModel,
            home: AppScreen.Home,
            callback: Function0<*>,
            secondCallback: Function0<*>,
            thirdCallback: Function0<*>,
            valueCallback: Function1<*, *>,
            changed: Int
        ): AppActivityKtExternalSyntheticLambda319 {
            return AppActivityKtExternalSyntheticLambda319(viewModel, home, callback, secondCallback, thirdCallback, valueCallback, changed)
        }
    }
}
