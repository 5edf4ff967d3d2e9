/*
 * Pairs an AppViewModel with a Context as a no-argument function that calls
 * AppActivityKt.appActivityLambda120 with both; it has the same shape as the appActivityLambda114
 * wrapper, and only the target differs.
 */
package ru.ixnorix.pair.app

import android.content.Context

class AppActivityKtExternalSyntheticLambda120(appViewModel: AppViewModel, context: Context) : Function0<Any?> {
    @JvmField
    val `f$0`: AppViewModel = appViewModel
    @JvmField
    val `f$1`: Context = context

    override fun invoke(): Any? { // kotlin.jvm.functions.Function0
        return AppActivityKt.appActivityLambda120(this.`f$0`, this.`f$1`)
    }

    companion object {
        @JvmStatic
        fun create(appViewModel: AppViewModel, context: Context): AppActivityKtExternalSyntheticLambda120 {
            return AppActivityKtExternalSyntheticLambda120(appViewModel, context)
        }
    }
}
