/*
 * Turns the view model into a one-argument callback. invoke casts the incoming value to Boolean,
 * throwing on null or any other type, then calls appActivityLambda6 with it.
 */
package ru.ixnorix.pair.app

// Holds the view model and forwards the toggled flag to the lambda body in AppActivity.kt.
class AppActivityExternalSyntheticLambda6(
    @JvmField val model: AppViewModel
) : Function1<Any?, Any?> {

    override fun invoke(o: Any?): Any? {
        return appActivityLambda6(model, o as Boolean)
    }

    companion object {
        @JvmStatic
        fun create(model: AppViewModel): AppActivityExternalSyntheticLambda6 {
            return AppActivityExternalSyntheticLambda6(model)
        }
    }
}
