/*
 * Wraps only a Context as a Function0, so invoke needs no other input and returns whatever
 * hostPairingScreenUiLambda62 returns for that context.
 */
package ru.ixnorix.pair.app

import android.content.Context

// Holds the context and forwards to the lambda body in AppActivity.kt.
class AppActivityExternalSyntheticLambda62(
    @JvmField val context: Context
) : Function0<Any?> {

    override fun invoke(): Any? {
        return hostPairingScreenUiLambda62(context)
    }

    companion object {
        @JvmStatic
        fun create(context: Context): AppActivityExternalSyntheticLambda62 {
            return AppActivityExternalSyntheticLambda62(context)
        }
    }
}
