/*
 * Holds two MutableState holders and passes both, unchanged and in constructor order, to
 * AppActivityKt.appActivityLambda113 each time the no-argument invoke runs.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState

/**
 * Both parameters share the type MutableState<*>, so a call with the two swapped compiles without
 * any warning.
 */
class AppActivityKtExternalSyntheticLambda113(mutableState: MutableState<*>, mutableState2: MutableState<*>) : Function0<Any?> {
    @JvmField
    val `f$0`: MutableState<*> = mutableState
    @JvmField
    val `f$1`: MutableState<*> = mutableState2

    override fun invoke(): Any? { // kotlin.jvm.functions.Function0
        return AppActivityKt.appActivityLambda113(this.`f$0`, this.`f$1`)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>, mutableState2: MutableState<*>): AppActivityKtExternalSyntheticLambda113 {
            return AppActivityKtExternalSyntheticLambda113(mutableState, mutableState2)
        }
    }
}
