/*
 * Adapts a three-argument call into a static AppActivityKt call that also receives a captured
 * AppViewModel and MutableState.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityKtExternalSyntheticLambda129(
    @JvmField val `f$0`: AppViewModel,
    @JvmField val `f$1`: MutableState<*>,
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * p1 and p2 must be String or null, and p3 Boolean or null. Any other type makes a cast throw
     * ClassCastException before the target runs.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        return AppActivityKt.`$r8$lambda$ukF5pAN9w76m43iisygHvlWvULs`(`f$0`, `f$1`, p1 as String?, p2 as String?, p3 as Boolean?)
    }

    companion object {
        @JvmStatic
        fun create(model: AppViewModel, state: MutableState<*>): AppActivityKtExternalSyntheticLambda129 {
            return AppActivityKtExternalSyntheticLambda129(model, state)
        }
    }
}
