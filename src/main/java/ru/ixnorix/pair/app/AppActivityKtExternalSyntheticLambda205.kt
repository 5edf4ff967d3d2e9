/*
 * Binds an AppViewModel and a DateIdea into a no-argument function. Invoking it passes both to a
 * static AppActivityKt function and returns the result unchanged.
 */
package ru.ixnorix.pair.app

import ru.ixnorix.pair.app.net.DateIdea

class AppActivityKtExternalSyntheticLambda205(
    @JvmField val `f$0`: AppViewModel,
    @JvmField val `f$1`: DateIdea,
) : Function0<Any?> {

    override fun invoke(): Any? {
        return AppActivityKt.`$r8$lambda$GRgMtLmbOFu2_i6vYpN5LYF5yRc`(`f$0`, `f$1`)
    }

    companion object {
        @JvmStatic
        fun create(model: AppViewModel, idea: DateIdea): AppActivityKtExternalSyntheticLambda205 {
            return AppActivityKtExternalSyntheticLambda205(model, idea)
        }
    }
}
