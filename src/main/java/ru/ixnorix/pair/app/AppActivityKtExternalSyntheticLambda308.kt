/*
 * Captures an AppViewModel and a String and works as a no-argument function that forwards both to
 * AppActivityKt.`AppRoot$lambda$27$lambda$11$lambda$20`.
 */
package ru.ixnorix.pair.app

class AppActivityKtExternalSyntheticLambda308(
    @JvmField val viewModel: AppViewModel,
    @JvmField val text: String
) : () -> Any? {

    /**
     * String is immutable, so each call passes exactly the text given at construction.
     */
    override fun invoke(): Any? {
        return AppActivityKt.`AppRoot$lambda$27$lambda$11$lambda$20`(viewModel, text)
    }

    companion object {
        @JvmStatic
        fun create(viewModel: AppViewModel, text: String): AppActivityKtExternalSyntheticLambda308 {
            return AppActivityKtExternalSyntheticLambda308(viewModel, text)
        }
    }
}
