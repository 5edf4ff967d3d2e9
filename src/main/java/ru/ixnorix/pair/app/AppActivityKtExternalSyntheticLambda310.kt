/*
 * Holds a view model, an AppScreen.Home, three no-argument callbacks, a one-argument callback and
 * an Int, and acts as a two-argument function forwarding them to AppActivityKt.`homeLambda$300`.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.Composer

class AppActivityKtExternalSyntheticLambda310(
    @JvmField val viewModel: AppViewModel,
    @JvmField val home: AppScreen.Home,
    @JvmField val callback: Function0<*>,
    @JvmField val secondCallback: Function0<*>,
    @JvmField val thirdCallback: Function0<*>,
    @JvmField val valueCallback: Function1<*, *>,
    @JvmField val changed: Int
) : (Any?, Any?) -> Any? {

    /**
     * Only the Composer and flags vary between calls. The other seven arguments, including
     * changed, stay as captured.
     */
    override fun invoke(composer: Any?, flags: Any?): Any? {
        return AppActivityKt.`homeLambda$300`(viewModel, home, callback, secondCallback, thirdCallback, valueCallback, changed, composer as Composer, flags as Int)
    }

    companion object {
        /**
         * Takes the same parameters in the same order as the constructor and is exposed to Java as
         * a static method.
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
        ): AppActivityKtExternalSyntheticLambda310 {
            return AppActivityKtExternalSyntheticLambda310(viewModel, home, callback, secondCallback, thirdCallback, valueCallback, changed)
        }
    }
}
