/*
 * Pairs an AppViewModel with a Context as a no-argument function whose invoke calls
 * AppActivityKt.appActivityLambda114 with both; the wrapper keeps the Context reachable for as
 * long as the wrapper itself is held.
 */
package ru.ixnorix.pair.app

import android.content.Context

class AppActivityKtExternalSyntheticLambda114(appViewModel: AppViewModel, context: Context) : Function0<Any?> {
    @JvmField
    val `f$0`: AppViewModel = appViewModel
    @JvmField
    val `f$1`: Context = context

    override fun invoke(): Any? { // kotlin.jvm.functions.Function0
        return AppActivityKt.appActivityLambda114(this.`f$0`, this.`f$1`)
    }

    companion object {
        @JvmStatic
        fun create(appViewModel: AppViewModel, context: Context): AppActivityKtExternalSyntheticLambda114 {
            return AppActivityKtExternalSyntheticLambda114(appViewModel, context)
        }
    }
}
