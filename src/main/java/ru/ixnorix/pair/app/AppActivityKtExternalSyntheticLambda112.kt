/*
 * Wraps three MutableState holders into a one-argument function taking an Article; invoke casts
 * its argument and passes it, after the holders, to AppActivityKt.appActivityLambda112.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState
import ru.ixnorix.pair.app.ui.Article

class AppActivityKtExternalSyntheticLambda112(mutableState: MutableState<*>, mutableState2: MutableState<*>, mutableState3: MutableState<*>) : Function1<Any?, Any?> {
    @JvmField
    val `f$0`: MutableState<*> = mutableState
    @JvmField
    val `f$1`: MutableState<*> = mutableState2
    @JvmField
    val `f$2`: MutableState<*> = mutableState3

    override fun invoke(obj: Any?): Any? { // kotlin.jvm.functions.Function1
        // A null argument, or any object that is not an Article, fails the cast and throws before
        // the static function is reached.
        return AppActivityKt.appActivityLambda112(this.`f$0`, this.`f$1`, this.`f$2`, obj as Article)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>, mutableState2: MutableState<*>, mutableState3: MutableState<*>): AppActivityKtExternalSyntheticLambda112 {
            return AppActivityKtExternalSyntheticLambda112(mutableState, mutableState2, mutableState3)
        }
    }
}
