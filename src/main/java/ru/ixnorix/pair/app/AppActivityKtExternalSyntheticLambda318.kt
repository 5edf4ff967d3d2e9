/*
 * Captures a QuizActions object and works as a no-argument function that forwards it to
 * AppActivityKt.`QuizScreenContainer$lambda$277`.
 */
package ru.ixnorix.pair.app

import ru.ixnorix.pair.app.ui.QuizActions

class AppActivityKtExternalSyntheticLambda318(
    @JvmField val actions: QuizActions
) : () -> Any? {

    /**
     * The same actions object is passed on every call.
     */
    override fun invoke(): Any? {
        return AppActivityKt.`QuizScreenContainer$lambda$277`(actions)
    }

    companion object {
        @JvmStatic
        fun create(actions: QuizActions): AppActivityKtExternalSyntheticLambda318 {
            return AppActivityKtExternalSyntheticLambda318(actions)
        }
    }
}
