/*
 * Captures a no-argument function and passes it to AppActivityKt.`QuizStartSheet$lambda$259`. The
 * action is not invoked here, only handed on.
 */
package ru.ixnorix.pair.app

class AppActivityKtExternalSyntheticLambda314(
    @JvmField val action: Function0<*>
) : () -> Any? {

    override fun invoke(): Any? {
        return AppActivityKt.`QuizStartSheet$lambda$259`(action)
    }

    companion object {
        @JvmStatic
        fun create(action: Function0<*>): AppActivityKtExternalSyntheticLambda314 {
            return AppActivityKtExternalSyntheticLambda314(action)
        }
    }
}
