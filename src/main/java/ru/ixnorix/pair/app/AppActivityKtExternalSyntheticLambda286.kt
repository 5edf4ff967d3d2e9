/*
 * Keeps a Context and turns it into a one-argument function on PairDate. It hands both to a static
 * function of AppActivityKt.
 */
package ru.ixnorix.pair.app

import android.content.Context
import kotlin.jvm.functions.Function1
import ru.ixnorix.pair.app.net.PairDate

class AppActivityKtExternalSyntheticLambda286(context: Context) : Function1<Any?, Any?> {
    /**
     * Holding this reference keeps the Context reachable for as long as this object exists.
     */
    @JvmField val `f$0`: Context = context

    override fun invoke(obj: Any?): Any? {
        return AppActivityKt.`$r8$lambda$61TVbByaqNX4OtDA6VMdYBjQnCM`(this.`f$0`, obj as PairDate)
    }

    companion object {
        @JvmStatic
        fun create(context: Context): AppActivityKtExternalSyntheticLambda286 {
            return AppActivityKtExternalSyntheticLambda286(context)
        }
    }
}
