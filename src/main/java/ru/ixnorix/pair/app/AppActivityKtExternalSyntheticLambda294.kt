/*
 * Pairs a view model and a MutableState into a one-argument function on Calendar. Each call sends
 * both stored values and the given Calendar to a static function of AppActivityKt.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.MutableState
import java.util.Calendar
import kotlin.jvm.functions.Function1

class AppActivityKtExternalSyntheticLambda294(appViewModel: AppViewModel, mutableState: MutableState<*>) : Function1<Any?, Any?> {
    @JvmField val `f$0`: AppViewModel = appViewModel
    @JvmField val `f$1`: MutableState<*> = mutableState

    override fun invoke(obj: Any?): Any? {
        // The Calendar is handed on as the same object it arrived as. A null or non-Calendar
        // argument throws at the cast.
        return AppActivityKt.`$r8$lambda$kB_K_IZgpRqtGritfZMz7XB5EB0`(this.`f$0`, this.`f$1`, obj as Calendar)
    }

    companion object {
        @JvmStatic
        fun create(appViewModel: AppViewModel, mutableState: MutableState<*>): AppActivityKtExternalSyntheticLambda294 {
            return AppActivityKtExternalSyntheticLambda294(appViewModel, mutableState)
        }
    }
}
