/*
 * Captures an AppViewModel and works as a no-argument function that calls
 * AppActivityKt.`QuizBanner$lambda$236` with it, returning whatever that call returns.
 */
package ru.ixnorix.pair.app

class AppActivityKtExternalSyntheticLambda305(
    @JvmField val viewModel: AppViewModel
) : () -> Any? {

    override fun invoke(): Any? {
        return AppActivityKt.`QuizBanner$lambda$236`(viewModel)
    }

    companion object {
        @JvmStatic
        fun create(viewModel: AppViewModel): AppActivityKtExternalSyntheticLambda305 {
            return AppActivityKtExternalSyntheticLambda305(viewModel)
        }
    }
}
