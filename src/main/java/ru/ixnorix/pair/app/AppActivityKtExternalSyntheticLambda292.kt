/*
 * Holds one PairDate and serves as a two-argument function. Each call passes the PairDate with the
 * Composer and Int it receives to a static function of AppActivityKt.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.Composer
import kotlin.jvm.functions.Function2
import ru.ixnorix.pair.app.net.PairDate

class AppActivityKtExternalSyntheticLambda292(pairDate: PairDate) : Function2<Any?, Any?, Any?> {
    @JvmField val `f$0`: PairDate = pairDate

    override fun invoke(obj: Any?, obj2: Any?): Any? {
        // Casts come before the call, so bad arguments never reach the target.
        return AppActivityKt.`$r8$lambda$t6tFlgzXyZXXD_Oo11aP481x6Dk`(this.`f$0`, obj as Composer, obj2 as Int)
    }

    companion object {
        @JvmStatic
        fun create(pairDate: PairDate): AppActivityKtExternalSyntheticLambda292 {
            return AppActivityKtExternalSyntheticLambda292(pairDate)
        }
    }
}
