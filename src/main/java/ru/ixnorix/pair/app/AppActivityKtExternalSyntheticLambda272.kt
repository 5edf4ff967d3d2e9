/*
 * Turns two MutableState objects into a one-argument function taking an Article. Each call passes
 * both states, in constructor order, and the Article to a static function of AppActivityKt.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function1
import ru.ixnorix.pair.app.ui.Article

class AppActivityKtExternalSyntheticLambda272(mutableState: MutableState<*>, mutableState2: MutableState<*>) : Function1<Any?, Any?> {
    @JvmField val `f$0`: MutableState<*> = mutableState
    @JvmField val `f$1`: MutableState<*> = mutableState2

    override fun invoke(obj: Any?): Any? {
        // A null or non-Article argument makes the cast throw before the target runs.
        return AppActivityKt.`$r8$lambda$C7OBwIoViEWInY9RAdd47TRVS8c`(this.`f$0`, this.`f$1`, obj as Article)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>, mutableState2: MutableState<*>): AppActivityKtExternalSyntheticLambda272 {
            return AppActivityKtExternalSyntheticLambda272(mutableState, mutableState2)
        }
    }
}
