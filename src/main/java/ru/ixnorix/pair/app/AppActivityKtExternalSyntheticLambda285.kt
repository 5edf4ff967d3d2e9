/*
 * Holds a view model and two MutableState objects as a no-argument function. Each call passes all
 * three, in constructor order, to a static function of AppActivityKt and returns its result.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function0

class AppActivityKtExternalSyntheticLambda285(appViewModel: AppViewModel, mutableState: MutableState<*>, mutableState2: MutableState<*>) : Function0<Any?> {
    /**
     * The view model reference is kept for as long as this object lives, and the same instance is
     * passed on every call.
     */
    @JvmField val `f$0`: AppViewModel = appViewModel
    @JvmField val `f$1`: MutableState<*> = mutableState
    @JvmField val `f$2`: MutableState<*> = mutableState2

    override fun invoke(): Any? {
        return AppActivityKt.`$r8$lambda$VdZRGX_Xm0mqnqlIoV4RX4cbn10`(this.`f$0`, this.`f$1`, this.`f$2`)
    }

    companion object {
        @JvmStatic
        fun create(appViewModel: AppViewModel, mutableState: MutableState<*>, mutableState2: MutableState<*>): AppActivityKtExternalSyntheticLambda285 {
            return AppActivityKtExternalSyntheticLambda285(appViewModel, mutableState, mutableState2)
        }
    }
}
