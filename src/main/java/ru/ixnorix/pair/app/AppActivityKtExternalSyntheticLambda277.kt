/*
 * Adapts a stored no-argument function into another no-argument function. invoke gives the stored
 * one to a static function of AppActivityKt rather than calling it directly.
 */
package ru.ixnorix.pair.app

import kotlin.jvm.functions.Function0

class AppActivityKtExternalSyntheticLambda277(function0: Function0<*>) : Function0<Any?> {
    @JvmField val `f$0`: Function0<*> = function0

    override fun invoke(): Any? {
        return AppActivityKt.`$r8$lambda$PcR2ImQTpPBN5mHIC3awzK3doHM`(this.`f$0`)
    }

    companion object {
        @JvmStatic
        fun create(function0: Function0<*>): AppActivityKtExternalSyntheticLambda277 {
            return AppActivityKtExternalSyntheticLambda277(function0)
        }
    }
}
