/*
 * Captures an AppViewModel and works as a two-argument function that forwards it, with an Int and
 * a Boolean, to AppActivityKt.`QuizSummarySheet$lambda$251`.
 */
package ru.ixnorix.pair.app

class AppActivityKtExternalSyntheticLambda315(
    @JvmField val viewModel: AppViewModel
) : (Any?, Any?) -> Any? {

    /**
     * The first argument must be an Int and the second a Boolean, or the casts throw.
     */
    override fun invoke(first: Any?, second: Any?): Any? {
        return AppActivityKt.`QuizSummarySheet$lambda$251`(viewModel, first as Int, second as Boolean)
    }

    companion object {
        @JvmStatic
        fun create(viewModel: AppViewModel): AppActivityKtExternalSyntheticLambda315 {
            return AppActivityKtExternalSyntheticLambda315(viewModel)
        }
    }
}
