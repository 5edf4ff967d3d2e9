/*
 * Binds an AppViewModel and a MutableState into a no-argument callback that forwards both, model
 * first, to one fixed function.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

class AppActivityLambda84(
    val model: AppViewModel,
    val state: MutableState<*>,
) : () -> Any? {
    override fun invoke(): Any? = `$r8$lambda$JCo9uOb4mjUCm6GJyt3i4ByE6Ao`(model, state)

    companion object {
        @JvmStatic
        fun create(model: AppViewModel, state: MutableState<*>): AppActivityLambda84 =
            AppActivityLambda84(model, state)
    }
}
