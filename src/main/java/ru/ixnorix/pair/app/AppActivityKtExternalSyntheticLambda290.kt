/*
 * Binds a view model, a PairDate and a MutableState into a two-argument function that takes a
 * Composer and an Int. Each call sends the three stored values, then both arguments, to a static
 * function of AppActivityKt.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function2
import ru.ixnorix.pair.app.net.PairDate

class AppActivityKtExternalSyntheticLambda290(appViewModel: AppViewModel, pairDate: PairDate, mutableState: MutableState<*>) : Function2<Any?, Any?, Any?> {
    @JvmField val `f$0`: AppViewModel = appViewModel
    /**
     * The PairDate is fixed at construction, so every call passes the same one.
     */
    @JvmField val `f$1`: PairDate = pairDate
    @JvmField val `f$2`: MutableState<*> = mutableState

    override fun invoke(obj: Any?, obj2: Any?): Any? {
        // The casts throw if the first argument is not a Composer or the second is null or not an
        // Int.
        return AppActivityKt.`$r8$lambda$lbdzTFFBGkvGOLpZswmP1ZBX_DM`(this.`f$0`, this.`f$1`, this.`f$2`, obj as Composer, obj2 as Int)
    }

    companion object {
        @JvmStatic
        fun create(appViewModel: AppViewModel, pairDate: PairDate, mutableState: MutableState<*>): AppActivityKtExternalSyntheticLambda290 {
            return AppActivityKtExternalSyntheticLambda290(appViewModel, pairDate, mutableState)
        }
    }
}
