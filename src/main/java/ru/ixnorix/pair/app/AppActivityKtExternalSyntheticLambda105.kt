/*
 * Turns an AppViewModel into a no-argument function that, on each invoke, calls
 * AppActivityKt.appActivityLambda105 with that view model and returns its result.
 */
package ru.ixnorix.pair.app

class AppActivityKtExternalSyntheticLambda105(appViewModel: AppViewModel) : Function0<Any?> {
    @JvmField
    val `f$0`: AppViewModel = appViewModel

    override fun invoke(): Any? { // kotlin.jvm.functions.Function0
        return AppActivityKt.appActivityLambda105(this.`f$0`)
    }

    companion object {
        @JvmStatic
        fun create(appViewModel: AppViewModel): AppActivityKtExternalSyntheticLambda105 {
            return AppActivityKtExternalSyntheticLambda105(appViewModel)
        }
    }
}
