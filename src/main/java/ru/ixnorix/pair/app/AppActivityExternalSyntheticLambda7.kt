/*
 * Gives the view model a no-argument callback form. Each invoke calls appActivityLambda7 with the
 * stored model and returns its result unchanged.
 */
package ru.ixnorix.pair.app

// Holds the view model and forwards to the lambda body in AppActivity.kt.
class AppActivityExternalSyntheticLambda7(
    @JvmField val model: AppViewModel
) : Function0<Any?> {

    override fun invoke(): Any? {
        return appActivityLambda7(model)
    }

    companion object {
        @JvmStatic
        fun create(model: AppViewModel): AppActivityExternalSyntheticLambda7 {
            return AppActivityExternalSyntheticLambda7(model)
        }
    }
}
